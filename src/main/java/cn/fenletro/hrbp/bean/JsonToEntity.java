package cn.fenletro.hrbp.bean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析实体基础类
 * 
 */
public class JsonToEntity {
	public static <T extends Entity> T parse(T mEntity, JSONObject mJsonObject) throws JSONException{
		Field[] fileldArray=mEntity.getClass().getDeclaredFields();
		if (fileldArray != null && fileldArray.length > 0) {
			try {
				for (Field field : fileldArray) {
					EntityDescribe descrip=field.getAnnotation(EntityDescribe.class);
					if (descrip==null) {
						continue;
					}
					field.setAccessible(true);
					//判断是否需否
					if (descrip.needOpt()) {
						if(mJsonObject.opt(descrip.name()) instanceof JSONArray){
							JSONArray jsonArray=mJsonObject.optJSONArray(descrip.name());
							List<Object> objectList=new ArrayList<Object>();
							if(jsonArray!=null&&jsonArray.length()>0){
								for (int i = 0; i < jsonArray.length(); i++) {
									objectList.add(jsonArray.get(i));
								}	
							}
							field.set(mEntity, objectList);
						}else{
							if (!mJsonObject.isNull(descrip.name())) {
								field.set(mEntity, mJsonObject.get(descrip.name()));
							}							
						}

					} else {
						if(mJsonObject.get(descrip.name()) instanceof JSONArray){
							JSONArray jsonArray=mJsonObject.getJSONArray(descrip.name());
							List<Object> objectList=new ArrayList<Object>();
							for (int i = 0; i < jsonArray.length(); i++) {
								objectList.add(jsonArray.get(i));
							}
							field.set(mEntity, objectList);
						}else{
							field.set(mEntity, mJsonObject.get(descrip.name()));
						}
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				throw new JSONException(e.getMessage());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				throw new JSONException(e.getMessage());
			}
		}
		return mEntity;
	}

}
