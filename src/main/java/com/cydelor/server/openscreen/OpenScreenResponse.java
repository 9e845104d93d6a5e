/*
 * Parses a JSON config payload into the rc code, an optional message and a list of OpenScreenItem,
 * and the constructor parses at once. Each element of the "screen" array becomes one item. Absent
 * keys keep the Builder defaults, and string values are URL-decoded.
 */
package com.cydelor.server.openscreen;

import com.melnetor.util.LogUtil;
import com.cydelor.server.BaseResponse;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenScreenResponse extends BaseResponse
{
	private List<OpenScreenItem> items = new ArrayList<OpenScreenItem>();

	protected OpenScreenResponse(String payload)
	{
		super(payload);
		parse();
	}

	@Override
	protected void parse()
	{
		if (!parsed)
		{
			try
			{
				JSONObject json = new JSONObject(payload);
				code = json.getInt("rc");
				// A non-zero rc returns before parsed is set, so each later isSuccess call parses
				// the payload again; items stays empty in that case.
				if (code != 0)
				{
					if (json.has("message"))
					{
						message = json.getString("message");
						LogUtil.logError("OpenScreenConfigResponse", message);
					}
					return;
				}

				JSONArray array = json.getJSONArray("screen");
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject item = array.getJSONObject(i);
					OpenScreenItem.Builder builder = new OpenScreenItem.Builder();
					if (item.has("code"))
					{
						builder.setCode(item.getInt("code"));
					}
					if (item.has("title"))
					{
						builder.setTitle(URLDecoder.decode(item
								.getString("title")));
					}
					if (item.has("flag"))
					{
						builder.setFlag(item.getInt("flag"));
					}
					if (item.has("imgurl"))
					{
						builder.setImgUrl(URLDecoder.decode(item
								.getString("imgurl")));
					}
					if (item.has("action"))
					{
						builder.setAction(URLDecoder.decode(item
								.getString("action")));
					}
					// The payload key is "star_date", and it fills the start date.
					if (item.has("star_date"))
					{
						builder.setStartDate(URLDecoder.decode(item
								.getString("star_date")));
					}
					if (item.has("end_date"))
					{
						builder.setEndDate(URLDecoder.decode(item
								.getString("end_date")));
					}
					if (item.has("country"))
					{
						builder.setCountry(URLDecoder.decode(item
								.getString("country")));
					}
					if (item.has("version"))
					{
						builder.setVersion(item.getInt("version"));
					}
					items.add(builder.build());
				}
			} catch (Exception e)
			{
				// A failure part-way keeps the items already added and whatever code was read, and
				// still marks the response parsed.
				e.printStackTrace();
			}
			parsed = true;
		}
	}

	public List<OpenScreenItem> getItems()
	{
		return items;
	}
}
