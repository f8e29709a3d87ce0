/*
 * Fills a subclass's own declared fields from a JSONObject by reflection, matching each field name
 * to a JSON key and picking a conversion by the field's type. Nested Bean fields, List fields
 * whose element type extends Bean, and Bean arrays recurse through resolveData or
 * resolveDataByList on new instances. resolveDataByList turns a JSONArray into a list of new
 * instances of the same runtime class. The same field walk also copies non-null fields into
 * RequestParams, writes String fields into TextViews, and reads TextView text back into String
 * fields. Only fields declared on the runtime class are visited, not inherited ones; LzcBean
 * annotation flags exclude fields per operation.
 */
package com.torveria.lzclib.Data;

import android.view.View;
import android.widget.TextView;

import com.torveria.lzclib.Adapter.BeanViewHolder;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestDataByList;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Untils.JsonUtils;
import com.torveria.lzclib.Untils.StringManagerUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对传入的数据反射成类
 * 1.对于HashMap,仅支持String与String
 * 2.对于List<T>,T必须继承于Bean
 */
public abstract class Bean implements Serializable,RequestData, RequestDataByList {

	/**
	 * resolveDataByList creates instances with getConstructor().newInstance(), so each subclass
	 * needs a public no-argument constructor as well.
	 */
	public Bean() {
	}

	/**
	 * 从Json解析成本bean
	 * @param data
	 * @return
	 * @throws Exception
     */
	@Override
	public Object resolveData(Object data) throws Exception {
		// Null, "" and the text "null" leave every field as it is and return this; any other input
		// that is not a JSONObject fails the cast below with ClassCastException.
		if (null == data || data.equals("") || data.equals("null"))
			return this;
		JSONObject jsonObject = (JSONObject) data;
		Class thisClass= this.getClass();
		Field[] fields = thisClass.getDeclaredFields();
		if (fields != null) {
			for (Field field : fields) {
				String valueName = field.getName();
				Class valueType = field.getType();
				LzcBean lzcBean = field.getAnnotation(LzcBean.class);
				// isIgnore removes the field from JSON parsing only; the request and view methods
				// check other flags.
				if(lzcBean != null && lzcBean.isIgnore())
					continue;
				int modifiers = field.getModifiers();
				field.setAccessible(true);
				// Static and final fields are skipped, so constants declared on a subclass are
				// never overwritten by JSON.
				if (Modifier.isStatic(modifiers) ||
						Modifier.isFinal(modifiers))
					continue;
				if(valueType == null)
					continue;
				// When JsonUtils.isNull reports the key, the field keeps its current value, which
				// may be a default set in the subclass.
				if(!JsonUtils.isNull(jsonObject,valueName))
				{
					// Branch order matters: Bean types are tried first, and a List field is
					// handled only when its declared type carries a type argument, so a raw List
					// falls through to the last branch.
					if (Bean.class.isAssignableFrom(valueType)) {
						resolveBean(jsonObject,valueType,valueName,field,lzcBean);
					} else if (List.class.isAssignableFrom(valueType) && field.getGenericType() instanceof ParameterizedType) {
						resolveBeanList(jsonObject,valueType,valueName,field,lzcBean);
					} else if(String.class.isAssignableFrom(valueType)){
						field.set(this, jsonObject.optString(valueName));
					}else if(int.class.isAssignableFrom(valueType))
					{
						// Only the primitive int matches here, because
						// int.class.isAssignableFrom(Integer.class) is false; an Integer field
						// reaches the last branch instead.
						field.set(this,JsonUtils.getNumberFromJson(jsonObject,valueName));
					}
					else if(valueType.isArray())
						resolveArrays(jsonObject,valueType,valueName,field,lzcBean);
					else if(boolean.class.isAssignableFrom(valueType))
					{
						// The annotation's trueValue, or "1" when the field has no annotation, is
						// passed to JsonUtils as the text that counts as true.
						field.set(this,JsonUtils.getBooleanFromJson(jsonObject,valueName,lzcBean!=null?lzcBean.trueValue():"1"));
					}else if(float.class.isAssignableFrom(valueType))
					{
						field.set(this,JsonUtils.getFloatFromJson(jsonObject,valueName));
					}
					else if(Map.class.isAssignableFrom(valueType))
					{
						resolveHashMap(jsonObject,valueType,valueName,field,lzcBean);
					}
					else if(valueType.isAssignableFrom(jsonObject.opt(valueName).getClass()))
					{
						field.set(this,jsonObject.opt(valueName));
					}
				}
				field.setAccessible(false);

			}
		}
		return this;
	}

	/**
	 * 解析map
	 *
	 * @param jsonObject
	 * @param valueType
	 * @param valueName
	 * @param field
	 * @param lzcBean
	 * @throws Exception
     */
	private void resolveHashMap(JSONObject jsonObject, Class valueType, String valueName, Field field, LzcBean lzcBean) throws Exception {
		// newInstance is called on the declared field type, so the field must be a concrete class
		// such as HashMap. A field typed as the Map interface throws InstantiationException, and
		// getJSONObject throws when the value is not an object.
		Map<String, String> stringHashMap = (Map) valueType.newInstance();
		JSONObject datas = jsonObject.getJSONObject(valueName);
		Iterator<String> keys = datas.keys();
		if (keys != null) {
			while (keys.hasNext()) {
				String key = keys.next();
				// Every value is stored as its optString text, so nested objects or numbers become
				// strings.
				stringHashMap.put(key, datas.optString(key));
			}
		}
		field.setAccessible(true);
		field.set(this, stringHashMap);
		field.setAccessible(false);
	}

	/**
	 * 解析bean
	 *
	 * @param jsonObject
	 * @param valueType
	 * @param valueName
	 * @param field
	 * @param lzcBean
	 * @throws Exception
     */
	private void resolveBean(JSONObject jsonObject, Class valueType, String valueName, Field field, LzcBean lzcBean) throws Exception {
		Object bean = valueType.newInstance();
		Object jsonValue = jsonObject.opt(valueName);
		if (null != jsonValue) {
			Method method = valueType.getMethod("resolveData", Object.class);
			field.setAccessible(true);
			// The fresh instance parses itself, and the object resolveData returns is what gets
			// assigned to the field.
			field.set(this, method.invoke(bean, jsonValue));
			field.setAccessible(false);
		}
	}

	/**
	 * 解析beanlist
	 *
	 * @param jsonObject
	 * @param valueType
	 * @param valueName
	 * @param field
	 * @param lzcBean
	 * @throws Exception
     */
	private void resolveBeanList(JSONObject jsonObject, Class valueType, String valueName, Field field, LzcBean lzcBean) throws Exception {
		ParameterizedType parameterizedType = (ParameterizedType) field.getGenericType();
		// The first type argument must be a plain Class. When it does not extend Bean, the field
		// is left untouched.
		Class genericClazz = (Class) parameterizedType.getActualTypeArguments()[0];
		if (Bean.class.isAssignableFrom(genericClazz)) {
			Object jsonValue = jsonObject.opt(valueName);
			Object bean = genericClazz.newInstance();
			if (null != jsonValue) {
				Method method = genericClazz.getMethod("resolveDataByList", Object.class);
				field.setAccessible(true);
				// The element instance is only used to reach resolveDataByList, which builds a new
				// instance for each array element and returns the List assigned here.
				field.set(this, method.invoke(bean, jsonValue));
				field.setAccessible(false);
			}
		}
	}

	/**
	 * 反射数组
	 *
	 * @param jsonObject
	 * @param valueType
	 * @param valueName
	 * @param field
	 * @param lzcBean
	 * @throws Exception
     */
	private void resolveArrays(JSONObject jsonObject, Class valueType, String valueName, Field field, LzcBean lzcBean) throws Exception {
		field.setAccessible(true);
		// optJSONArray gives null when the value is not an array, and then the field is left as it
		// is.
		JSONArray jsonArray = jsonObject.optJSONArray(valueName);
		if(jsonArray!=null) {
			if (int[].class.isAssignableFrom(valueType)) {
				int[] arrays = new int[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					arrays[i] = jsonArray.optInt(i);
				}
				field.set(this, arrays);
			} else if (float[].class.isAssignableFrom(valueType)) {
				float[] arrays = new float[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					arrays[i] = (float) jsonArray.optDouble(i);
				}
				field.set(this, arrays);
			} else if (String[].class.isAssignableFrom(valueType)) {
				String[] arrays = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					arrays[i] = jsonArray.optString(i);
				}
				field.set(this, arrays);
			} else if (boolean[].class.isAssignableFrom(valueType)) {
				boolean[] arrays = new boolean[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each element's string is compared with trueValue, or "1" without the
					// annotation, so ["1","0"] becomes {true,false} by default.
					arrays[i] = StringManagerUtil.equal(lzcBean == null ? "1" : lzcBean.trueValue(), jsonArray.getString(i));
				}
				field.set(this, arrays);
			} else if (Bean[].class.isAssignableFrom(valueType)) {
				Class componentType = valueType.getComponentType();
				if (Bean.class.isAssignableFrom(componentType)) {
					Object jsonValue = jsonObject.opt(valueName);
					Object bean = componentType.newInstance();
					if (null == jsonValue)
						return;
					Method method = componentType.getMethod("resolveDataByList", Object.class);
					Object listData = method.invoke(bean, jsonValue);
					Method toArrayMethod = List.class.getMethod("toArray", Object[].class);
					Method sizeMethod = List.class.getMethod("size");
					// The parsed List is copied into an array of the exact component type, sized
					// from the list. For example, three JSON objects give a Sub[3] for a Sub[]
					// field.
					Object arrayData = toArrayMethod.invoke(listData, Array.newInstance(componentType, (Integer) sizeMethod.invoke(listData)));
					field.set(this, arrayData);
				}
			}
			field.setAccessible(false);
		}
	}


	@Override
	public Object resolveDataByList(Object data) throws Exception {
		JSONArray jsonArray = (JSONArray) data;
		List<Object> list = new ArrayList<>();
		for (int i=0;i<jsonArray.length();i++)
		{
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			// this.getClass() makes each element the same runtime subclass as the receiver, and
			// getJSONObject throws when an element is not an object.
			Constructor constructor = this.getClass().getConstructor();
			Bean bean = (Bean) constructor.newInstance();
			list.add(bean.resolveData(jsonObject));
		}
		return list;
	}

	@Override
	public RequestParams SetParams(RequestParams requestParams, int type, String... params) throws Exception {
		// Names and values are paired by position, so params needs at least as many entries as the
		// names array or an ArrayIndexOutOfBoundsException is thrown. Extra values are ignored.
		String[] paramsName = GetRequestParamsName(type);
		if(paramsName!=null) {
			for (int i = 0; i < paramsName.length; i++)
				requestParams.put(paramsName[i], params[i]);
		}
		return requestParams;
	}

	/**
	 * 子类实现自行指定
	 * @param type
	 * @return
     */
	public String[] GetRequestParamsName(int type)
	{
		// With this default of null, SetParams returns requestParams unchanged.
		return null;
	}

	/**
	 * 把Bean直接转回RequestParams
	 * @return
     */
	public RequestParams BeanToRequestParams()
	{
		Class thisClass= this.getClass();
		Field[] fields = thisClass.getDeclaredFields();
		RequestParams requestParams= new RequestParams();
		for (Field field : fields) {
			field.setAccessible(true);
			String valueName = field.getName();
			Class valueType = field.getType();
			LzcBean lzcBean = field.getAnnotation(LzcBean.class);
			if(lzcBean != null && lzcBean.isRequestIgnore())
			{
				field.setAccessible(false);
				continue;
			}
			int modifiers = field.getModifiers();
			try {
				// Static, final and null-valued fields are left out, so only set values are sent.
				if (Modifier.isStatic(modifiers) ||
						Modifier.isFinal(modifiers) || valueType == null || field.get(this)==null)
				{
					field.setAccessible(false);
					continue;
				}
				if(File.class.isAssignableFrom(valueType))
				{
					requestParams.put(valueName,(File)field.get(this));
				}
				else if(File[].class.isAssignableFrom(valueType))
				{
					requestParams.put(valueName,(File[])field.get(this));
				}else
					requestParams.put(valueName,""+field.get(this));
			} catch (FileNotFoundException e) {
				// A FileNotFoundException is printed, and that field is left out while the loop
				// goes on.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			field.setAccessible(false);
		}
		return requestParams;
	}


	/**
	 *反射将Bean绑定至view
	 * @param beanViewHolder
     */
	public void BeanBindToViewHolder(BeanViewHolder beanViewHolder)
	{
		Class thisClass= this.getClass();
		Field[] fields = thisClass.getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			String valueName = field.getName();
			Class valueType = field.getType();
			LzcBean lzcBean = field.getAnnotation(LzcBean.class);
			// This uses the isRequestIgnore flag, the same one BeanToRequestParams checks.
			if(lzcBean != null && lzcBean.isRequestIgnore())
			{
				field.setAccessible(false);
				continue;
			}
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || valueType==null)
			{
				field.setAccessible(false);
				continue;
			}
			try {
				if(String.class.isAssignableFrom(valueType))
				{
					// Views are looked up by the field's name in the holder's map, and only
					// TextViews get text.
					View view=beanViewHolder.viewHashMap.get(valueName);
					if(view!=null&&view instanceof TextView)
						((TextView)view).setText(StringManagerUtil.CheckEmpty((String)field.get(this)));
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			field.setAccessible(false);
		}
	}

	/**
	 *反射将Bean绑定至view
	 * @param view
	 * @param idClass
     */
	public void BeanBindToView(View view,Class idClass)
	{
		Class thisClass= this.getClass();
		Field[] fields = thisClass.getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			String valueName = field.getName();
			Class valueType = field.getType();
			LzcBean lzcBean = field.getAnnotation(LzcBean.class);
			if(lzcBean != null && lzcBean.isRequestIgnore())
			{
				field.setAccessible(false);
				continue;
			}
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || valueType==null)
			{
				field.setAccessible(false);
				continue;
			}
			try {
				if(String.class.isAssignableFrom(valueType))
				{
					try {
						// idClass must have a public static field named like the bean field. Its
						// int value is the view id, and get(null) reads it statically. Bean fields
						// with no matching id field are silently skipped.
						View viewT=view.findViewById((int)idClass.getField(valueName).get(null));
						if(viewT!=null&&viewT instanceof TextView) {
							// Null or empty strings leave the TextView's current text in place.
							if(field.get(this)!=null&&!field.get(this).equals(""))
								((TextView)viewT).setText((String)field.get(this));
						}
					} catch (NoSuchFieldException e) {
					}
				}
			} catch (IllegalAccessException e) {
			}
			field.setAccessible(false);
		}
	}

	/**
	 * 从view中更新数据到Bean(类似于反射)
	 * @param view
	 * @param idClass
     * @return
     */
	public Bean BindDataFromView(View view,Class idClass)
	{
		Class thisClass= this.getClass();
		Field[] fields = thisClass.getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			String valueName = field.getName();
			Class valueType = field.getType();

			LzcBean lzcBean = field.getAnnotation(LzcBean.class);
			// Binding back from views uses isBindXmlIgnore, not the request flag that the other
			// view method checks.
			if(lzcBean != null && lzcBean.isBindXmlIgnore())
			{
				field.setAccessible(false);
				continue;
			}

			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || valueType==null)
			{
				field.setAccessible(false);
				continue;
			}
			try {
				if(String.class.isAssignableFrom(valueType))
				{
					try {
						View viewT=view.findViewById((int)idClass.getField(valueName).get(null));
						if(viewT!=null&&viewT instanceof TextView) {
							// The field is always overwritten with the view's current text,
							// including an empty string.
							field.set(this, ((TextView)viewT).getText().toString());
						}
					} catch (NoSuchFieldException e) {
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			field.setAccessible(false);
		}
		// Returns this so a call can be chained.
		return this;
	}
}
