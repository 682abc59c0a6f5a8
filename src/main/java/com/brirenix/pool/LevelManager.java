/*
 * Reads one level's line from a stage's asset text file, through a single lazily created instance.
 */
package com.brirenix.pool;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LevelManager {
	private static LevelManager _instance;

	public static LevelManager getInstance()
	{
		if (_instance == null)
			_instance = new LevelManager();
		return _instance;
	}

	/**
	 * Line level (from 1) of assets/levels/stage0.txt .. stage6.txt, or null if there is none.
	 */
	public String loadData(Context context, int level, int stage)
	{
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("levels/stage" + stage + ".txt")));
			String line = null;
			// Keeps only the last line read, so level 3 returns the third line; past the end
			// readLine gives null, and level 0 or less returns null.
			for (int i=0;i<level;i++)
				line = reader.readLine();
			reader.close();
			return line;
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
