/*
 * Builds the arcade selection screen: a pager of eight table cards and, once a table is chosen, a
 * two-page pager of thirty level buttons, plus previous, next and back buttons. onTouchDown routes
 * each touch to the first visible sprite under the point. Button clicks come back through
 * onButtonClick, keyed by sprite id. Page changes come back through pageIndexChange, which shows
 * or hides the arrows. Per-level results live in a score array that is loaded from and saved to
 * private SharedPreferences, and initTable and initLevelPanel read that array to set lock and star
 * state on the buttons.
 */
package com.brirenix.pool.scene;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.brirenix.pool.sprite.ButtonSprite;
import com.brirenix.pool.sprite.LevelButton;
import com.brirenix.pool.sprite.TableSelectButton;
import com.brirenix.pool.sprite.TileTextureFont;
import com.privalor.basket.Layer;
import com.privalor.basket.MotionService;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.utils.Utils;
import com.zentelio.utils.Var;

public class LevelScene extends Layer implements ScrollHContainer.PageIndexChangeListener,ButtonSprite.Handler{
	private Main main;	
	private ScrollHContainer table_selector;
	private ScrollHContainer level_selector;
	private ButtonSprite button_next;
	private ButtonSprite button_pre;
	private ButtonSprite button_back;
	private static final int BUTTON_PAGE_PRE  = 0;
	private static final int BUTTON_PAGE_NEXT = 1;
	/**
	 * Table buttons use ids from 10 upward and level buttons from 100 upward, so these three low
	 * ids never collide with them in onButtonClick.
	 */
	public static final int BUTTON_BACK = 2;
	
	/**
	 * Number of rows in the score array and of tables that initTable and initLevelPanel handle;
	 * the table pager itself has eight pages.
	 */
	public static final int MAX_TABLE = 7;
	/**
	 * SharedPreferences file holding one int per level under the key SCORE_<stage*100+level>, e.g.
	 * SCORE_205 for table 2, level index 5.
	 */
	private static final String FILE_NAME = "LEVEL_DATA";
	public LevelScene(Main main){
		super(30);
		this.main = main;
		ImageSprite bg = new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_carpet));
		addChild(bg);
		
		TextureAtlas menu_buttons = PoolHelper.loadTextureAtlas("menu_button.pack");
		button_pre = Utils.bt(menu_buttons.findRegion("btpre"),0,1.2F,1.3F,3,this);
		button_pre.id = BUTTON_PAGE_PRE;
		// Positions use the centre-based frame that onTouchDown builds by subtracting hwidth and
		// hheight from the raw touch point.
		button_pre.setPosition(-321.5F,24);
		button_next = Utils.bt(menu_buttons.findRegion("btnext"),0,1.2F,1.3F,3,this);
		button_next.id = BUTTON_PAGE_NEXT;
		button_next.setPosition(321.5F,24);
		
		table_selector = new ScrollHContainer(8);
		table_selector.setBound(-400,-240,6000,240);
		// Page i sits at x = i*800, which matches where each table card is placed below, so
		// ScrollHContainer shows page i by shifting itself to -i*800.
		float[] ideal_pos = new float[8];
		int i;
		for(i=0;i<8;i++)
			ideal_pos[i] = i * 800;
		table_selector.setIdealPos(ideal_pos);
		table_selector.setPageIndexChangeListener(this);
		addChild(table_selector);
		TileTextureFont font = new TileTextureFont(PoolHelper.loadTexture(R.drawable.font_small_letter),15,22,1,12,"0123456789-/");
		
		float[] offset_x = new float[]{-25.3F,125,-113,66,-70,90};
		float[] offset_y = new float[]{-9.5F,-9.5F,67.5F,67.5F,56.5F,56.5F};
		TextureRegion level_pre = menu_buttons.findRegion("stage_title_level");
		TextureRegion stage_pre = menu_buttons.findRegion("stage_title_stage");
		for(i=0;i<8;i++){
			String s;
			// Tables 0..6 cycle through four card backgrounds (i % 4 gives 0,1,2,3,0,1,2); the
			// eighth table uses its own region.
			if(i==7)
				s = "tablebx";
			else
				s ="tableb"+(i % 4);
			TableSelectButton table = new TableSelectButton(menu_buttons.findRegion(s), 
					stage_pre,
					menu_buttons.findRegion("stagetitle"+i),
					level_pre,
					menu_buttons.findRegion("star_b"),
					i,offset_x,offset_y,font);
			table.setPosition(i*800,23);
			table.insideAlpha = 1.4F;
			// Id i+10 lets onButtonClick map a click back to table index ID - 10.
			table.id = i + 10;
			table.handler = this;
			table_selector.addChild(table);
		}
		
		
		level_selector = new ScrollHContainer(30);
		level_selector.setBound(-400,-240,1200,240);
		// Two pages 800 apart hold levels 1-15 and 16-30; the pager stays hidden until a table is
		// picked.
		level_selector.setIdealPos(new float[]{0,800});
		level_selector.setVisible(false);
		level_selector.setPageIndexChangeListener(this);
		addChild(level_selector);
		TextureRegion select_lock = menu_buttons.findRegion("select_lock");
		TextureRegion select_bg   = menu_buttons.findRegion("select_bg");
		TextureRegion star_a = menu_buttons.findRegion("star_a");
		TextureRegion star_b = menu_buttons.findRegion("star_b");
		TileTextureFont font1 = new TileTextureFont(PoolHelper.loadTexture(R.drawable.font_big_letter),16,34,34,18,1,11,"0123456789-");
		float[] offset_x1 = new float[]{-17,-22,0,22};
		float[] offset_y1 = new float[]{-18,22,22,22};
		for(i=0;i<15;i++){
			LevelButton level = new LevelButton(select_bg,star_a,star_b,select_lock,offset_x1,offset_y1,font1);
			// Lays the buttons out in five columns 100 apart (x from -200 to 200) and three rows
			// 90 apart (y -70, 20, 110); e.g. i=7 gives x=0, y=20.
			level.setPosition(i % 5 * 100 - 200, i / 5 * 90 - 70);
			level.captureScale = 1.2F;
			level.insideAlpha = 1.2F;
			// Ids 100..114 map to levels 1..15, because onButtonClick passes ID - 99 as the level
			// number.
			level.id = i + 100;
			level.setLevel(i + 1);
			level.handler = this;
			level_selector.addChild(level);
		}
		for(i=0;i<15;i++){
			LevelButton level = new LevelButton(select_bg,star_a,star_b,select_lock,offset_x1,offset_y1,font1);
			// Uses the same grid shifted by the 800-unit page width, so it lines up with the
			// second ideal position.
			level.setPosition(i % 5 * 100 - 200 + 800, i / 5 * 90 - 70);
			level.captureScale = 1.2F;
			level.insideAlpha = 1.2F;
			// Ids 115..129 continue the sequence; e.g. id 115 gives level 16.
			level.id = i + 115;
			level.setLevel(i + 16);
			level.handler = this;
			level_selector.addChild(level);
		}
		
		ImageSprite bg1 = new ImageSprite(PoolHelper.loadTexture(R.drawable.bg_select));
		bg1.setSize(608, 416);
		bg1.setPosition(0,-8);
		addChild(bg1);
		ImageSprite titlex = new ImageSprite(menu_buttons.findRegion("titlearcade"));
		titlex.setPosition(15,-130);
		addChild(titlex);
		addChild(button_pre);
		addChild(button_next);
		
		button_back = new ButtonSprite(menu_buttons.findRegion("button_back"));
		button_back.id = BUTTON_BACK;
		button_back.handler = this;
		button_back.setPosition(-325,206);
		button_back.captureScale = 2.0F;
		addChild(button_back);
	}
	
	/**
	 * score[table][level] holds score + stars*100000000, or -1 when the key was never stored,
	 * which marks the level as unplayed.
	 */
	private int[][] score = new int[MAX_TABLE][30];
	private boolean score_loaded = false;
	/**
	 * Reads all MAX_TABLE*30 entries; absent keys become -1, so with no saved data every level
	 * counts as unplayed.
	 */
	public void loadPreference(){
		SharedPreferences score_file = main.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		for(int i=0;i<MAX_TABLE;i++){
			for(int j=0;j<30;j++){
				score[i][j] = score_file.getInt("SCORE_"+ (i * 100 + j), -1);
			}
		}
		score_loaded = true;
	}
	
	/**
	 * Packs stars into the hundred-millions place so that a single int comparison ranks first by
	 * stars, then by score: 3 stars with score 10 gives 300000010, which beats 2 stars with
	 * 99999999 (299999999). Only a better result is written. A stage or level outside the array
	 * throws, and the exception is caught and printed. The comparison uses the in-memory array,
	 * which loadPreference fills.
	 */
	public void saveScore(int stage,int level,int score,int star){
		int i = score + star * 100000000;
		try{
			if(i > this.score[stage][level]){
				this.score[stage][level] = i;
				//save
				SharedPreferences score_file = main.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
				score_file.edit().putInt("SCORE_"+ (stage * 100 + level), i).commit();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads scores on first use. Then, for each table, counts played levels and sums their stars
	 * (value / 100000000, e.g. 200045000 gives 2) for that table's card.
	 */
	public void initTable(){
		if(!score_loaded)
			loadPreference();
		for(int i=0;i<MAX_TABLE;i++){
			int total_star_count = 0;
			int level_unlocked = 0;
			for(int j=0;j<30;j++){
				if(score[i][j] != -1){
					int star_count = score[i][j] / 100000000;
					total_star_count += star_count;
					level_unlocked++;
				}
			}
			((TableSelectButton)(table_selector.getChild(i))).setLevelUnLocked(level_unlocked, total_star_count);
		}
	}
	
	/**
	 * An index outside 0..MAX_TABLE-1 returns without touching the buttons, so they keep their
	 * last state.
	 */
	public void initLevelPanel(int table_index){
		if(table_index < 0 || table_index >= MAX_TABLE)
			return;
		int unlock_count = 0;
		// Child i of level_selector is the button for level i+1, because the buttons were added in
		// that order.
		for(int i=0;i<30;i++){
			LevelButton level_button = (LevelButton)(level_selector.getChild(i));
			if(score[table_index][i] != -1){
				level_button.setStarCount(score[table_index][i] / 100000000);
				level_button.setUnlock(true);
				unlock_count++;
			}else{
				level_button.setStarCount(0);
				// An unplayed level stays open while its index exceeds the played count by at most
				// 2. With no scores, levels 0, 1 and 2 open and level 3 locks; with levels 0 and 1
				// played, levels 2, 3 and 4 open and level 5 locks.
				if(i - unlock_count > 2){
					level_button.setUnlock(false);
				}else{
					level_button.setUnlock(true);
				}
			}
		}
	}
	
	
	@Override
	public void tick(long timeSpan) {
		super.tick(timeSpan);
		// Only the visible pager gets this explicit tick, which advances its easing; the hidden
		// pager stays where it was.
		if(table_selector.isVisible())
			table_selector.tick(timeSpan);
		else if(level_selector.isVisible())
			level_selector.tick(timeSpan);
	}
	
	
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// The hardware back key acts like the on-screen back button, and every key is reported as
		// handled.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onButtonClick(BUTTON_BACK);
		}
		return true;
	}
	
	@Override
	public void pageIndexChange(ScrollHContainer container, int page_index) {
		// The table pager has pages 0..7 and the level pager pages 0..1; the arrow that would lead
		// past an end is hidden.
		if(container == table_selector){
			if(page_index == 0){
				button_pre.setVisible(false);
				button_next.setVisible(true);
			}else if(page_index == 7){
				button_next.setVisible(false);
				button_pre.setVisible(true);
			}else{
				button_next.setVisible(true);
				button_pre.setVisible(true);
			}
		}else{
			if(page_index ==0){
				button_pre.setVisible(false);
				button_next.setVisible(true);
			}else if(page_index == 1){
				button_pre.setVisible(true);
				button_next.setVisible(false);
			}
		}
	}
	
	@Override
	public void onButtonClick(int ID) {
		if(ID == BUTTON_PAGE_NEXT){
			if(table_selector.isVisible()){
				table_selector.gotoNextPage();
			}else
				level_selector.gotoNextPage();
		}else if(ID == BUTTON_PAGE_PRE){
			if(table_selector.isVisible()){
				table_selector.gotoPrePage();
			}else
				level_selector.gotoPrePage();
		}else if(ID == BUTTON_BACK){
			// Back from the level grid returns to the tables. Re-registering the listener makes
			// the pager report its current page at once, which restores the arrows for the table
			// pages.
			if(level_selector.isVisible()){
				level_selector.setVisible(false);
				table_selector.setVisible(true);
				table_selector.setPageIndexChangeListener(this);
			}else if(table_selector.isVisible()){
				// Back from the table pager leaves this screen for the menu scene.
				main.gotoScene(Var.SCENE_MENU);
			}
		}else if(ID > 9 && ID < 17){
			// table buttons carry ids 10..17
			table_selector.setVisible(false);
			// Lock and star state is set before the grid is shown. init then snaps to page 0, and
			// its listener call updates the arrows for the two-page grid.
			initLevelPanel(ID - 10);
			level_selector.setVisible(true);
			level_selector.init();
			level_selector.setPageIndexChangeListener(this);
		}else if(ID >= 100){
			// level buttons carry ids starting at 100
			main.startGameInArcadeMode(table_selector.getPageIndex(),ID - 99);
		}
	}
	
	@Override
	public boolean onTouchDown(int motionid) {
		MotionService.MotionPoint point = MotionService.getPoint(motionid);
		// Moves the touch point into the layer's centre-based frame before hit testing.
		float x = point.x - hwidth;
		float y = point.y - hheight;
		// The first visible hit wins, so the arrow and back buttons take precedence over the
		// pagers whose bounds also cover them; a touch on nothing is still reported as handled.
		if(button_pre.isVisible() && button_pre.isInside(x, y))
			MotionService.startMotion(motionid, button_pre, hwidth, hheight);
		else if(button_next.isVisible() && button_next.isInside(x, y))
			MotionService.startMotion(motionid, button_next, hwidth, hheight);
		else if(button_back.isVisible() && button_back.isInside(x, y))
			MotionService.startMotion(motionid, button_back, hwidth, hheight);
		else if(table_selector.isVisible() && table_selector.isInside(x, y))
			MotionService.startMotion(motionid, table_selector, hwidth, hheight);
		else if(level_selector.isVisible() && level_selector.isInside(x, y))
			MotionService.startMotion(motionid, level_selector, hwidth, hheight);
		return true;
	}
	
	/**
	 * Reads the table pager's page index, which does not change while the pager is hidden behind
	 * the level grid; onButtonClick passes the same value as the table when it starts a level.
	 */
	public int getTableIndex(){
		return table_selector.getPageIndex();
	}
}
