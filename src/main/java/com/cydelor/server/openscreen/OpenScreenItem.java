/*
 * Immutable record of one screen entry from the config response, created only through its Builder
 * because the constructor is private. The Builder starts every string at "" and every int at 0, so
 * fields a caller never sets read as those defaults. The date getters turn the stored
 * year-month-day strings into Date values at local midnight.
 */
package com.cydelor.server.openscreen;

import java.util.Calendar;
import java.util.Date;

public class OpenScreenItem
{
	
	public final int code;
	public final String title;
	public final int flag;
	public final String imgUrl;
	public final String action;
	public final String startDate;
	public final String endDate;
	public final String country;
	public final int version;
	
	private OpenScreenItem(
			int code,
			String title,
			int flag,
			String imgUrl,
			String action,
			String startDate,
			String endDate,
			String country,
			int version)
	{
		this.code = code;
		this.title = title;
		this.flag = flag;
		this.imgUrl = imgUrl;
		this.action = action;
		this.startDate = startDate;
		this.endDate = endDate;
		this.country = country;
		this.version = version;
	}
	
	public String getFileName()
	{
		if (imgUrl == null)
		{
			return "";
		}
		// Takes the last '/'-separated segment, so "x/y/pic.png" gives "pic.png". Because split
		// drops trailing empty parts, "x/y/" gives "y", and the default "" gives "".
		String[] parties = imgUrl.split("/");
		return parties[parties.length - 1];
	}
	
	public Date getStartDate()
	{
		// Expects three numeric parts joined by '-'. The default "" makes parseInt throw
		// NumberFormatException, and fewer than three parts throw ArrayIndexOutOfBoundsException.
		String[] parties = startDate.split("-");
		int year = Integer.parseInt(parties[0]);
		int month = Integer.parseInt(parties[1]);
		int day = Integer.parseInt(parties[2]);
		
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the time fields, so the result is midnight. Calendar months are 0-based,
		// hence month-1, and the default lenient calendar rolls a month of 13 into January of the
		// next year.
		calendar.clear();
		calendar.set(Calendar.MONTH, month-1);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return calendar.getTime();
	}
	
	public Date getEndDate()
	{
		// Same parsing and failure cases as getStartDate, applied to endDate.
		String[] parties = endDate.split("-");
		int year = Integer.parseInt(parties[0]);
		int month = Integer.parseInt(parties[1]);
		int day = Integer.parseInt(parties[2]);
		
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.MONTH, month-1);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return calendar.getTime();
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("title:").append(title).append(";")
		  .append("start:").append(startDate).append(";")
		  .append("end:").append(endDate).append(";")
		  .append("country:").append(country);
		return sb.toString();
	}
	
	static public class Builder
	{
		private int code = 0;
		private String title = "";
		private int flag = 0;
		private String imgUrl = "";
		private String action = "";
		private String startDate = "";
		private String endDate = "";
		private String country = "";
		private int version = 0;
		
		public Builder setCode(int code)
		{
			this.code = code;
			return this;
		}
		public Builder setTitle(String title)
		{
			this.title = title;
			return this;
		}
		public Builder setFlag(int flag)
		{
			this.flag = flag;
			return this;
		}
		public Builder setImgUrl(String imgUrl)
		{
			this.imgUrl = imgUrl;
			return this;
		}
		public Builder setAction(String action)
		{
			this.action = action;
			return this;
		}
		public Builder setStartDate(String startDate)
		{
			this.startDate = startDate;
			return this;
		}
		public Builder setEndDate(String endDate)
		{
			this.endDate = endDate;
			return this;
		}
		public Builder setCountry(String country)
		{
			this.country = country;
			return this;
		}
		public Builder setVersion(int version)
		{
			this.version = version;
			return this;
		}
		
		public OpenScreenItem build()
		{
			return new OpenScreenItem(
					code, 
					title, 
					flag, 
					imgUrl, 
					action, 
					startDate, 
					endDate, 
					country, 
					version);
		}
	}
}
