/*
 * Describes one procedure parameter: its name, direction, data type and value. A constructor given
 * a class reflects over the class's declared fields to build a TTProgressDTO schema, and
 * setTempTableValue then adds one record per object by calling each field's getter. In the other
 * direction, getTempTableValue expects value to be nested maps holding "dataType", "value" and
 * "records", and builds instances of clazz through their setters. Dates travel as dd/MM/yyyy text
 * through the shared df formatter both ways. clazz is set only by the class-based constructors and
 * buildAsRowErrors, and getTempTableValue returns an empty list while it is null.
 */
package com.melratro.framework.html.rest.client.dto;

import com.melratro.framework.html.rest.client.ProgressIgnore;
import com.melratro.framework.html.rest.client.ProgressName;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jettison.json.JSONObject;

public class ParameterProgressDTO implements Serializable{

	private static final long serialVersionUID = 5172733547943057961L;
	
	private String name;
	private ProgressParameterType type;
	private ProgressDataType dataType;
	/**
	 * Starts as an empty string, so a parameter made by the no-arg or name-only constructor still
	 * has a non-null value; the class-based constructors replace it with a TTProgressDTO.
	 */
	private Object value = "";
	/**
	 * The row class used to read and write records; it stays null for scalar parameters.
	 */
	private Class<?> clazz = null;
	
	public ParameterProgressDTO() {
		
	}
	
	/**
	 * Leaves value as a TTProgressDTO with field definitions but no records; a class Customer
	 * gives the parameter and table name "Customer".
	 */
	public ParameterProgressDTO(Class<?> clazz, ProgressParameterType type) {
		this.dataType = ProgressDataType.TEMPTABLE;
		this.name = clazz.getSimpleName();
		this.type = type;
		this.clazz = clazz;
		buildFieldsForClass(clazz);
	}
	
	public ParameterProgressDTO(Class<?> clazz, ProgressParameterType type, List<?> list) throws Exception {
		// Must run first, because setTempTableValue casts value to the TTProgressDTO this call
		// creates.
		this(clazz, type);
		this.setTempTableValue(list);
	}
	
	public ParameterProgressDTO(Class<?> clazz, ProgressParameterType type, Object object) throws Exception {
		this(clazz, type);
		this.setTempTableValue(object);
	}
	
	/**
	 * Replaces value, so any records already held are dropped. A field type that getFromJavaType
	 * does not map, such as Long or BigDecimal, gets a null type. The LinkedHashSet keeps fields
	 * in the order getDeclaredFields returns them.
	 */
	private void buildFieldsForClass(Class<?> clazz) {
		Set<TTProgressFieldDTO> fields = new LinkedHashSet<TTProgressFieldDTO>();
		for (int i = 0; i < clazz.getDeclaredFields().length; i++) {
			Field f = clazz.getDeclaredFields()[i];
			if (!ignoreField(f)){
				fields.add(new TTProgressFieldDTO(fieldName(f), ProgressDataType.getFromJavaType(f.getType())));
			}
		}
		this.value = new TTProgressDTO(this.name, fields);
	}

	/**
	 * Both the schema and the record maps are keyed by this name, so a field annotated with a
	 * non-empty ProgressName appears under that name in both directions.
	 */
	private String fieldName(Field f) {
		String name = f.getName();
		ProgressName progressname = f.getAnnotation(ProgressName.class);
		if (progressname != null && !progressname.name().isEmpty()) {
			name = progressname.name();
		}
		return name;
	}
	
	/**
	 * Only fields annotated ProgressIgnore or named serialVersionUID are left out, so any other
	 * static field is still treated as a column.
	 */
	private boolean ignoreField(Field f) {
		Annotation ignore = f.getAnnotation(ProgressIgnore.class);
		if (ignore == null){
			if ("serialVersionUID".equals(f.getName())){
				return true;
			}
			else{
				return false;
			}
		}
		else{
			return true;
		}
	}
	
	public ParameterProgressDTO(String name, ProgressParameterType type, ProgressDataType dataType) {
		this.name = name;
		this.type = type;
		this.dataType = dataType;
	}
	
	public ParameterProgressDTO(String name, ProgressParameterType type, ProgressDataType dataType, Object value) {
		this(name, type, dataType);
		this.value = value;
	}
	
	/**
	 * Turns this parameter into the output table named "RowErrors", which is the name
	 * TTRowErrors.setReturnMessages looks up. It returns this so it can be chained after the
	 * no-arg constructor.
	 */
	public ParameterProgressDTO buildAsRowErrors(){
		this.name = "RowErrors";
		this.type = ProgressParameterType.OUTPUT;
		this.dataType = ProgressDataType.TEMPTABLE;
		this.clazz = TTRowErrors.class;
		buildFieldsForClass(TTRowErrors.class);
		
		return this;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ProgressParameterType getType() {
		return type;
	}

	public void setType(ProgressParameterType type) {
		this.type = type;
	}

	public ProgressDataType getDataType() {
		return dataType;
	}

	public void setDataType(ProgressDataType dataType) {
		this.dataType = dataType;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
	
	public void setTempTableValue(Object object) throws Exception {
		List<Object> list = new ArrayList<Object>();
		list.add(object);
		setTempTableValue(list);
	}
	
	/**
	 * Needs value to hold a TTProgressDTO and clazz to be set, as the class-based constructors
	 * leave them. The fields come from the runtime class of the first element, and each getter is
	 * looked up on clazz by name, so field "code" is read through getCode(). An empty list adds no
	 * records.
	 */
	public void setTempTableValue(List<?> list) throws Exception {
		TTProgressDTO records = (TTProgressDTO) this.value;
	    Field[] fields = new Field[0];
	    if(list.size() > 0) {
	    	fields = list.get(0).getClass().getDeclaredFields();
	    }

		for (Object object : list) {
			Map<String, Object> record = new HashMap<String, Object>();
			
			for (int i = 0; i < fields.length; i++) {
				Field f = fields[i];
				if (!ignoreField(f)){
					Method method = clazz.getMethod(this.getGetterName(f.getName()));
					Object obj = method.invoke(object);
					// The check is for the exact class java.util.Date, so a subclass instance is
					// stored unformatted.
					if(obj != null && obj.getClass().equals(Date.class)) {
						obj = df.format(obj);
					}
					record.put(fieldName(f), obj);
				}
			}
			records.addRecord(record);
		}
	}

	/**
	 * Reads value as generic maps of the form {"dataType":"temptable","value":{"records":[...]}},
	 * as a plain JSON mapping would produce. Each record map becomes one instance of clazz, in
	 * list order.
	 */
	@SuppressWarnings("unchecked")
	@JsonIgnore
	public List<Object> getTempTableValue() throws Exception {
		List<Object> array = new ArrayList<Object>();
		List<Map<?, ?>> records = null;
		
		if (this.clazz != null) {
			Map<?, ?> def = (Map<?, ?>) this.value;
			// dataType is compared with the serialized lowercase name "temptable", not with the
			// enum constant.
			if (def.get("dataType").equals(ProgressDataType.TEMPTABLE.getName())) {
				def = (Map<?, ?>) def.get("value");
				records = (List<Map<?, ?>>) def.get("records");
				if (records != null) {
					for (int i = 0; i < records.size(); i++) {
						array.add(convertMapToClass(records.get(i)));
					}
				}
			}
		}

		return array;
	}
	
	@SuppressWarnings("unchecked")
	@JsonIgnore
	public String getStringValue(){
		Map<?, ?> map = (Map<?,?>) this.value;
		return (String)map.get("value");
	}
	
	@SuppressWarnings("unchecked")
	@JsonIgnore
	public Integer getIntegerValue(){
		Map<?, ?> map = (Map<?,?>) this.value;
		return (Integer)map.get("value");
	}
	
	@SuppressWarnings("unchecked")
	@JsonIgnore
	public BigDecimal getBigDecimalValue(){
		Map<?, ?> map = (Map<?,?>) this.value;
		Object value = map.get("value");
		if(value instanceof BigDecimal)
			return (BigDecimal)value;
		else{
			// Other values go through their text, so a Double 12.5 becomes BigDecimal 12.5.
			return new BigDecimal(value.toString());
		}
	}
	
	@SuppressWarnings("unchecked")
	@JsonIgnore
	public Boolean getBooleanValue(){
		Map<?, ?> map = (Map<?,?>) this.value;
		Object value = map.get("value");
		if(value instanceof Boolean)
			return (Boolean)value;
		else{
			// Text other than "true" in any letter case gives false.
			return Boolean.valueOf(value.toString());
		}
	}
	
	@JsonIgnore
	public Date getDateValue() throws Exception {
		Map<?,?> map = (Map<?,?>) this.value;
		Object value = map.get("value");
		if(value instanceof Date){
			return (Date)value;
		}else{
			// Text is parsed with the dd/MM/yyyy pattern of df.
			return df.parse(value.toString());
		}
	}
	
	/**
	 * Needs a no-arg constructor on clazz. Each kept field is read from the map under its
	 * fieldName. The setter is looked up by the exact runtime class of the value, so
	 * {"ErrorNumber": 42} calls setErrorNumber(Integer).
	 */
	private Object convertMapToClass(Map<?, ?> mapObject) throws Exception {
		Object obj = this.clazz.newInstance();
		Field[] fields = this.clazz.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			if(!ignoreField(f)){				
				Object value = mapObject.get(fieldName(f));
				// An explicit JSON null from Jettison is skipped, so the field keeps the value the
				// constructor gave it.
				if(JSONObject.EXPLICIT_NULL.equals(value))
					continue;
				// Date fields arrive as text and are parsed before the setter lookup, so the
				// setter found is the one taking a Date.
				if (f.getType().equals(Date.class)) {
					value = df.parse(value.toString());
				}
				Method method = this.clazz.getMethod(this.getSetterName(f.getName()), value.getClass());
				method.invoke(obj, value);
			}
		}
		return obj;
	}

	private String getSetterName(String name) {
		// Upper-cases only the first letter: "code" gives "setCode" and "ErrorNumber" gives
		// "setErrorNumber".
		return "set" + name.substring(0, 1).toUpperCase() + name.substring(1);
	}

	private String getGetterName(String name) {
		return "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
	}

	/**
	 * Instance initializers run before any constructor body, so df is ready when the list and
	 * object constructors call setTempTableValue.
	 */
	private DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

	@Override
	public String toString() {
		return "ParameterProgressDTO [name=" + name + ", type=" + type + ", dataType=" + dataType + ", value=" + value
				+ ", clazz=" + clazz + "]";
	}
}
