/*
 * Shows a fixed-width decimal number after a prefix as sprite text. The sprite serves as its own
 * CharSequence, so setText reads the prefix followed by the digit buffer, and a new value only
 * rewrites the buffer in place.
 */
package com.brirenix.pool.sprite;

public class IntegerSprite extends TextSprite implements CharSequence {
	private char[] buf;
	private CharSequence prefix;
	private int len;
	private boolean fillZero = true;
	public IntegerSprite(CharSequence _prefix , TileTextureFont fontTexture  , int _len)
	{
		super(fontTexture);
		prefix = _prefix;
		buf = new char [_len];
		len = _len;
		setValue (0);
	}
	private int lastValue = -1;
	public void setValue (int value)
	{
		// An unchanged value skips formatting but still makes this sprite the text again if other
		// text was shown through setValue(CharSequence) meanwhile.
		if (value == lastValue)
		{
			if (lastCS != this)
			{
				lastCS = this;
				setText(this);
			}
			return;
		}
		lastValue = value;
		// write digits from the right, then pad the remaining slots with spaces
		int digital = 0;
		for (;digital < len;) {
			buf [len - digital - 1] = (char)(value % 10 + '0');
			value = value / 10;
			digital ++;
			if (!fillZero && value == 0)
				break;
		}
		for ( ; digital < len ; digital ++ )
			buf [ len - digital - 1] = ' ';
		lastCS = this;
		setText(this);
	}
	public int getValue ()
	{
		return lastValue;
	}
	public void setFillZero (boolean v)
	{
		if (fillZero != v)
		{
			fillZero = v;
			// Shifting lastValue down makes the requested value differ from it, so setValue
			// reformats with the new padding mode.
			lastValue--;
			setValue (lastValue+1);
		}
	}
	@Override
	public char charAt(int index) {
		if (index < prefix.length())
			return prefix.charAt(index);
		return buf[index-prefix.length()];
	}

	@Override
	public int length() {
		return prefix.length()+len;
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		throw new UnsupportedOperationException ();
	}
	private CharSequence lastCS;
	public void setValue (CharSequence cs)
	{
		lastCS = cs;
		setText(lastCS);
	}


}
