package com.bramenia.auctionstore.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ArrayUtil {

    /**
     * Each element of the array as a JSONObject, in order. A null array gives an empty list.
     */
    public static List<JSONObject> arrayToList(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.size(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /**
     * The first element that matches, or null.
     */
    public static <T> T find(List<T> list, Predicate<T> predicate) {
        for (T item : list) {
            if (predicate.test(item)) {
                return item;
            }
        }
        return null;
    }
}
