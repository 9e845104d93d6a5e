/*
 * Fetches the screen config with a single flag=0 GET to a fixed host at /app/config. The body is
 * wrapped in an OpenScreenResponse, which parses it on construction.
 */
package com.cydelor.server.openscreen;

import android.content.Context;

import com.melnetor.util.LogUtil;
import com.cydelor.server.BaseServer;

import java.util.LinkedList;
import java.util.List;

public class OpenScreenServer extends BaseServer
{
	public OpenScreenServer(Context context)
	{
		super(context);
	}

	public OpenScreenResponse fetchConfig()
	{
		LogUtil.log("OpenScreenSever", "getConfig <-----");
		String host = "api.photoapp.example";
		String api = "/app/config";
		List<Param> params = new LinkedList<Param>();
		params.add(new Param("flag", 0));
		String result = get(host, api, params);
		LogUtil.log("OpenScreenSever", "getConfig -----> " + result);
		return new OpenScreenResponse(result);
	}
}
