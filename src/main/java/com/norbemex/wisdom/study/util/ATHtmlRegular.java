/*
 * Turns plain-text line breaks into HTML <br> tags, with flags to skip either step.
 */
package com.norbemex.wisdom.study.util;

public class ATHtmlRegular {
	private boolean ignoreBrTag = false;
	private boolean ignoreEnterTag = false;
	
	public boolean isIgnoreBrTag()
	{
		return ignoreBrTag;
	}
	
	public void setIgnoreBrTag(boolean ignoreBrTag)
	{
		this.ignoreBrTag = ignoreBrTag;
	}


	public boolean isIgnoreEnterTag()
	{
		return ignoreEnterTag;
	}

	public void setIgnoreEnterTag(boolean ignoreEnterTag)
	{
		this.ignoreEnterTag = ignoreEnterTag;
	}

	public String doRegulate(String input)
	{
		String output = input;
		
		if(!ignoreEnterTag)
		{
			// CRLF is folded to LF first so a Windows line end gives one tag: "a\r\nb" becomes
			// "a<br>b".
			output = output.replace("\r\n", "\n").replace("\n", "<br>");
		}
		
		if(!ignoreBrTag)
		{
			output = output.replace("<br><\n>", "<br>");
		}
		
		
		return output;
	}
}
