/*
 * Parses a bundled asset of provinces, cities and districts into three parallel nested lists for a
 * three-column picker, and maps picked indexes back to names. Parsing runs either on a new
 * background thread or on the caller's thread. The three fields are replaced with new lists only
 * after the read ends, and they are volatile, so a reader on another thread sees each list once it
 * is assigned. Until then the getters return empty lists. Index lookups go through a
 * bounds-checked helper, so a negative or out-of-range index gives null rather than an exception.
 */
package cn.welverex.lzm.connector.address.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 省市区数据（assets/province.json），供三级联动的选择器使用：
 * options1Items 为省，options2Items[省] 为市，options3Items[省][市] 为区。
 * <p>
 * province.json 是 [{"name":"省","city":[{"name":"市","area":["区", …]}, …]}, …]。
 */
public class AddressUtil {

    private static final String TAG = "AddressUtil";
    private static final String ASSET_NAME = "province.json";

    private volatile List<String> options1Items = Collections.emptyList();
    private volatile List<List<String>> options2Items = Collections.emptyList();
    private volatile List<List<List<String>>> options3Items = Collections.emptyList();

    /**
     * 在后台线程解析数据，解析完成前各列表为空
     */
    public void initData(Context context) {
        // The thread holds the application context rather than the passed context. The fallback
        // covers a context whose getApplicationContext returns null.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                initDataSync(appContext);
            }
        }, TAG).start();
    }

    /**
     * 在当前线程解析数据
     */
    public void initDataSync(Context context) {
        if (context == null) return;
        List<String> provinces = new ArrayList<>();
        List<List<String>> cities = new ArrayList<>();
        List<List<List<String>>> areas = new ArrayList<>();
        // try-with-resources closes the reader and the asset stream both when parsing ends
        // normally and when it throws.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(ASSET_NAME), StandardCharsets.UTF_8))) {
            JsonArray provinceArray = JsonParser.parseReader(reader).getAsJsonArray();
            for (JsonElement p : provinceArray) {
                JsonObject province = p.getAsJsonObject();
                provinces.add(province.get("name").getAsString());
                List<String> cityNames = new ArrayList<>();
                List<List<String>> cityAreas = new ArrayList<>();
                // A missing city or area key is read as an empty array. The province still gets
                // one entry in each list, which keeps the indexes of the three lists in step.
                JsonArray cityArray = province.has("city") ? province.getAsJsonArray("city") : new JsonArray();
                for (JsonElement c : cityArray) {
                    JsonObject city = c.getAsJsonObject();
                    cityNames.add(city.get("name").getAsString());
                    List<String> areaNames = new ArrayList<>();
                    JsonArray areaArray = city.has("area") ? city.getAsJsonArray("area") : new JsonArray();
                    for (JsonElement a : areaArray) {
                        areaNames.add(a.getAsString());
                    }
                    // 没有区县的城市显示一个空项，保证三列对应
                    if (areaNames.isEmpty()) areaNames.add("");
                    cityAreas.add(areaNames);
                }
                cities.add(cityNames);
                areas.add(cityAreas);
            }
        } catch (Exception e) {
            // Any read or parse error is only logged, and the lists built up to that point are
            // still published below.
            Log.e(TAG, "cannot read " + ASSET_NAME, e);
        }
        // Each list is swapped in whole rather than filled in place, so a reader never sees a list
        // that is still growing.
        options1Items = provinces;
        options2Items = cities;
        options3Items = areas;
    }

    public List<String> getOptions1Items() {
        return options1Items;
    }

    public List<List<String>> getOptions2Items() {
        return options2Items;
    }

    public List<List<List<String>>> getOptions3Items() {
        return options3Items;
    }

    public String getProvince(int options1) {
        return get(options1Items, options1);
    }

    public String getCity(int options1, int options2) {
        // For example, getCity(0, 2) reads the third city of the first province. If either index
        // is out of range, the result is null.
        return get(get(options2Items, options1), options2);
    }

    public String getArea(int options1, int options2, int options3) {
        return get(get(get(options3Items, options1), options2), options3);
    }

    /**
     * 选中的省市区连在一起，如“广东省深圳市南山区”；直辖市的市与省同名时只出现一次，如“北京市东城区”
     */
    public String getSelect(int options1, int options2, int options3) {
        // Missing names become empty strings, so out-of-range indexes yield a shorter result
        // rather than the text "null". If both province and city are missing, the two empty
        // strings are equal and only the area remains.
        String province = nonNull(getProvince(options1));
        String city = nonNull(getCity(options1, options2));
        String area = nonNull(getArea(options1, options2, options3));
        return (city.equals(province) ? province : province + city) + area;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static <T> T get(List<T> list, int index) {
        // The null check covers a nested lookup whose outer index was already out of range.
        if (list == null || index < 0 || index >= list.size()) return null;
        return list.get(index);
    }
}
