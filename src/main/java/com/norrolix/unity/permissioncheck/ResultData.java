/*
 * A plain holder with public, mutable fields; the constructor keeps the given array references, so
 * later changes to those arrays show through.
 */
package com.norrolix.unity.permissioncheck;

/**
 * The answer to one request: the names the user denied and the names the user granted.
 */
public class ResultData
{
	public int requestCode;
	public String[] denineds;
	public String[] granteds;
	
	public ResultData(int requestCode, String[] denineds, String[] granteds)
	{
		this.requestCode = requestCode;
		this.denineds = denineds;
		this.granteds = granteds;
	}
}
