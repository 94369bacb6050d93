/*
 * Jackson deserializer that rebuilds a ParameterProgressDTO from a JSON tree. name, type and
 * dataType are read as text from the root. value becomes a TTProgressDTO when it is a JSON object
 * or text holding one, and a plain Java value otherwise. The result is built with the no-arg
 * constructor, so its clazz stays null and getTempTableValue gives an empty list for it; the
 * stored TTProgressDTO is instead reached through getValue.
 */
package com.melratro.framework.html.rest.client.dto;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.BigIntegerNode;
import org.codehaus.jackson.node.BooleanNode;
import org.codehaus.jackson.node.DecimalNode;
import org.codehaus.jackson.node.DoubleNode;
import org.codehaus.jackson.node.IntNode;
import org.codehaus.jackson.node.LongNode;
import org.codehaus.jackson.node.NullNode;
import org.codehaus.jackson.node.NumericNode;
import org.codehaus.jackson.node.TextNode;

public class ParameterProgressDeserializer extends JsonDeserializer<ParameterProgressDTO> {

	/**
	 * Used only to parse a value that was sent as text holding JSON.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	@Override
	public ParameterProgressDTO deserialize(JsonParser jp, DeserializationContext ctxt) 
	  throws IOException, JsonProcessingException {
		ParameterProgressDTO output = new ParameterProgressDTO();
		
		JsonNode rootNode = jp.getCodec().readTree(jp);
		
		output.setName(getRootValue(rootNode, "name"));
		// A type or dataType name that is not recognised, including a JSON null read as "null",
		// sets null.
		output.setType(ProgressParameterType.getFromName(getRootValue(rootNode, "type")));
		output.setDataType(ProgressDataType.getFromName(getRootValue(rootNode, "dataType")));

		// The "value" key must be present, since isObject is called on the result. A temp-table
		// may come as JSON text, which is read as the object it holds.
		JsonNode valueNode = rootNode.get("value");
		if(valueNode.isTextual() && valueNode.getTextValue().startsWith("{"))
			valueNode = MAPPER.readTree(valueNode.getTextValue());
		
		if(valueNode.isObject()) {
			processTempTable(output, valueNode);
		} else {
			output.setValue(getValueByNodeType(valueNode));
			
		}

		return output;
	}
	
	/**
	 * Each field entry needs "name", "label" and "type" keys, since getRootValue reads all three.
	 * A missing or empty "fields" or "records" array leaves that collection null. Record cells
	 * keep their JSON key order in the LinkedHashMap and are converted by getValueByNodeType.
	 */
	private void processTempTable(ParameterProgressDTO output, JsonNode node) {
		TTProgressDTO ttProgressDTO = new TTProgressDTO();
		TTProgressFieldDTO field;
		ArrayNode fieldNodes = (ArrayNode) node.get("fields"), recordNodes;
		
		
		if(fieldNodes != null && fieldNodes.size() > 0) {
			for (JsonNode fieldNode : fieldNodes) {
				field = new TTProgressFieldDTO();
				
				field.setName(getRootValue(fieldNode, "name"));
				field.setLabel(getRootValue(fieldNode, "label"));
				field.setType(ProgressDataType.getFromName(getRootValue(fieldNode, "type")));
				
				ttProgressDTO.addField(field);
			}
		}
		
		Iterator<Map.Entry<String, JsonNode>> recordNodeIterator;
		
		recordNodes = (ArrayNode) node.get("records");
		
		if(recordNodes != null && recordNodes.size() > 0) {
			for (JsonNode recordNode : recordNodes) {
				Map<String, Object> record = new LinkedHashMap<String, Object>();
				
				recordNodeIterator = recordNode.getFields();
				Map.Entry<String, JsonNode> recordNodeEntry;
				
				while(recordNodeIterator.hasNext()) {
					recordNodeEntry = recordNodeIterator.next();
					
					record.put(recordNodeEntry.getKey(), getValueByNodeType(recordNodeEntry.getValue()));
				}
				
				ttProgressDTO.addRecord(record);
			}
		}
		
		output.setValue(ttProgressDTO);
	}
	
	/**
	 * Uses the node's JSON text form with every double quote removed: text "abc" gives abc, number
	 * 5 gives 5, and a JSON null gives the string "null". The key must exist, since toString is
	 * called on the node directly.
	 */
	private String getRootValue(JsonNode node, String key) {
		String value = node.get(key).toString();
		
		if(value != null && value.length() > 0 && !value.equalsIgnoreCase("null"))
			value = value.replace("\"", "");
		
		return value;
	}
	
	/**
	 * The specific numeric node types are tested before the general NumericNode branch, so IntNode
	 * 7 gives Integer 7 and DecimalNode 1.50 gives BigDecimal 1.50, while any other NumericNode
	 * subtype is parsed as an Integer. Object, array and other node kinds give null.
	 */
	private Object getValueByNodeType(Object valueNode) {
		Object value = null;
		
		if(valueNode instanceof IntNode) {
			value = Integer.parseInt(valueNode.toString());
		} else if(valueNode instanceof LongNode) {
			value = Long.parseLong(valueNode.toString());
		} else if(valueNode instanceof DoubleNode) {
			value = Double.parseDouble(valueNode.toString());
		} else if(valueNode instanceof BooleanNode) {
			value = Boolean.parseBoolean(valueNode.toString());
		} else if(valueNode instanceof BigIntegerNode) {
			value = new BigDecimal(valueNode.toString());
		} else if(valueNode instanceof DecimalNode) {
			value = new BigDecimal(valueNode.toString());
		} else if(valueNode instanceof NullNode) {
			value = null;
		} else if(valueNode instanceof NumericNode) {
			value = Integer.parseInt(valueNode.toString());
		} else if(valueNode instanceof TextNode) {
			// The text itself, unescaped and without the JSON quotes.
			value = ((TextNode) valueNode).getTextValue();
		}
		
		return value;
	}

}
