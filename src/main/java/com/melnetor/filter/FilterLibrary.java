/*
 * Builds a filter library's list on first request. It reads config.json through the inherited
 * readText, takes the library name from "name" and creates one Filter per entry of the "list"
 * array. getFilters triggers this lazy, synchronized load and returns the cached list on later
 * calls.
 */
package com.melnetor.filter;

import android.content.Context;

import com.melnetor.util.LogUtil;
import com.melnetor.util.ResourcePathResolver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterLibrary extends EncryptedFilterResource
{
    protected ArrayList<Filter> filters = null;

    private String libraryName = null;

    public FilterLibrary(Context context, String path)
    {
        super(context, path);
    }

    protected synchronized void loadFilters()
    {
        if( filters == null )
        {
        	LogUtil.start("loadConfig");
            String data = null;

            data = readText( "config.json");
            
            // The list is assigned before parsing, so a JSONException leaves it empty or partly
            // filled, and later calls do not retry the load.
            filters = new ArrayList<Filter>();
            try {

                final JSONObject json = new JSONObject(data);

                libraryName = resolveName(json.getString("name"));

                final JSONArray jsonArray = json.getJSONArray("list");

                int count = jsonArray.length();
                final String libraryPath = resolvePath(libraryName) ;
                for (int i = 0; i < count; i++) {

                    final String name = jsonArray.getString(i);

                    // Example: a library path of "libs/warm" and an entry "sepia" give the filter
                    // path "libs/warm/sepia". The resource path is the resolved library path with
                    // the name appended directly, with no separator added here.
                    Filter filter = new Filter(context, this.path + "/" + name);
                    filter.setResourcePath(libraryPath + name, libraryName);

                    filters.add(filter);
                }
            } catch (JSONException e) {e.printStackTrace();
            }
        	LogUtil.end("loadConfig");
        }
        
    }

    private String resolveName(String string) {
        return string;
    }
    
    private String resolvePath(String string) {
        return ResourcePathResolver.getInstance().resolve(string);
    }

    public ArrayList<Filter> getFilters()
    {
        loadFilters();

        return filters;
    }
}
