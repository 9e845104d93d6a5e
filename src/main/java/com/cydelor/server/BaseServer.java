/*
 * Gives subclasses a GET helper. The host and api path become an https URL, and each parameter
 * with a non-null value is appended as an encoded name=value pair. The request is then logged and
 * passed to HttpUtil.get.
 */
package com.cydelor.server;

import android.content.Context;

import com.melnetor.util.HttpUtil;
import com.melnetor.util.LogUtil;

import java.net.URLEncoder;
import java.util.Comparator;
import java.util.List;

public abstract class BaseServer
{
	protected String tag = "BaseServer";
	protected Context context;
	private ServerContext serverContext = null;
	private String url = null;
	public BaseServer(Context context)
	{
		this.context = context;
		this.serverContext = new ServerContext(context);
	}
	
	protected String get(String host, String api, List<Param> params)
	{
		String url = buildUrl(host, api);
		StringBuilder sb = new StringBuilder();
		for (Param param : params)
		{
			if (param.value == null)
			{
				continue;
			}
			sb.append(param.toString());
			sb.append('&');
		}
		// Every pair keeps a trailing '&', so the params flag=0 yield "?flag=0&". With no params
		// the URL just ends in '?'.
		url = url + "?" + sb.toString();
		LogUtil.log(tag, "Request Get: " + url);

		return HttpUtil.get(url, null, null);
	}

	private String buildUrl(String host, String api)
	{
		return "https://" + host + api;
	}
	
	static public class Param implements Comparator
	{
		public String name;
		public String value;

		@Override
		public int compare(Object obj1, Object obj2)
		{
			return compareParams((Param) obj1, (Param) obj2);
		}

		public Param(String name, int value)
		{
			this.name = name;
			this.value = String.valueOf(value);
		}

		@Override
		public String toString()
		{
			// Only the value is URL-encoded, by the platform-default-charset overload, and the
			// name is used as given.
			return name + "=" + URLEncoder.encode(value);
		}

		public int compareParams(Param param1, Param param2)
		{
			return param1.name.compareTo(param2.name);
		}
	}
}
