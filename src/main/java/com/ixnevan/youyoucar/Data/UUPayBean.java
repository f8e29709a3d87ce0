/*
 * Gives the app's data classes list parsing: each JSON array element becomes a new instance of the
 * calling subclass, filled by that subclass's own resolveData.
 */
package com.ixnevan.youyoucar.Data;

import com.torveria.lzclib.Data.Bean;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UUPayBean extends Bean {

    @Override
    public Object resolveDataByList(Object data) throws Exception {
        JSONArray jsonArray;
        // Data is either an object holding the array under "list" or the array itself; any other
        // type fails the cast.
        if (data instanceof JSONObject)
            jsonArray = (JSONArray) ((JSONObject) data).get("list");
        else jsonArray = (JSONArray) data;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // The runtime class needs a public no-argument constructor, else NoSuchMethodException
            // is thrown.
            Constructor<?> ctor = this.getClass().getConstructor();
            Bean bean = (Bean) ctor.newInstance();
            list.add(bean.resolveData(jsonObject));
        }
        return list;
    }
}
