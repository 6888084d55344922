/*
 * Turns JSON text into objects with Gson. A shared default Gson handles single objects and array
 * elements. A Gson built per call registers JsonFormatParser, made with the target class, as the
 * BaseEntity adapter.
 */
package cn.fenletro.hrbp.utils;

import android.text.TextUtils;
import android.util.Log;

import cn.fenletro.hrbp.bean.BaseEntity;
import cn.fenletro.hrbp.http.JsonFormatParser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

/**
 * Json与 Object之间的转化 工具类
 */
public class GsonUtils {

	private static Gson gson = new Gson();

    public static <T> T fromJson2(String json, Class<T> classOfT) {
		T obj = gson.fromJson(json, classOfT);
		return obj;
	}

	/**
	 * 根据class 返回一个T对象的列表
	 *
	 * @param json json字符串
	 * @param t class
	 */
	public static <T> List<T> parseJsonArray(String json, Class<T> t) {
		// Empty input or the literal "null" gives an empty list. A JsonSyntaxException is logged
		// and returns the elements parsed before it. Valid JSON that isn't an array throws
		// IllegalStateException from getAsJsonArray, which is not caught.
		List<T> list = new ArrayList<>();
		if (TextUtils.isEmpty(json) || json.equals("null"))
			return list;
		try {
			JsonParser parser = new JsonParser();
			JsonArray array = parser.parse(json).getAsJsonArray();
			for (JsonElement element : array) {
				T entity = gson.fromJson(element, t);
				list.add(entity);
			}
		} catch (JsonSyntaxException e) {
			Log.e("GsonUtils", "parseJsonArray error" + e);
		}

		return list;
	}

	public static BaseEntity parseBaseEntity(String json, Class clazz) {
		// Built on every call because the adapter depends on clazz; the shared static gson has no
		// BaseEntity adapter.
		Gson gson = new GsonBuilder()
				.registerTypeAdapter(BaseEntity.class, new JsonFormatParser(clazz))
				.enableComplexMapKeySerialization()
				.serializeNulls()
				.create();
		return gson.fromJson(json, BaseEntity.class);
	}

}
