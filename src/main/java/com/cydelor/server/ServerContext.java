/*
 * Holds the Android Context it is given and exposes nothing else.
 */
package com.cydelor.server;

import android.content.Context;

public class ServerContext
{

	private Context context = null;

	public ServerContext(Context context)
	{
		this.context = context;
	}

}
