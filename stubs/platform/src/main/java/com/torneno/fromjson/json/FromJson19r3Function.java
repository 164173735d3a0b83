// Stand-in for the host platform's fromJson function: parses JSON text into expression Values (Jackson streaming).
package com.torneno.fromjson.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.AppianScriptContextTop;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.streamingjson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * object → DICTIONARY (Dictionary of Values); string → STRING; integer → INTEGER (DOUBLE if out of int range);
 * decimal → DOUBLE; true/false → BOOLEAN 1/0; null → a null Value of type NULL; array whose non-null items share one
 * type → that type's list (e.g. LIST_OF_DICTIONARY with Dictionary[], LIST_OF_STRING with String[]); empty or mixed
 * array → LIST_OF_VARIANT (Value[]).
 */
public class FromJson19r3Function {
  private static final JsonFactory FACTORY = new JsonFactory();

  public Value convertFromJsonToValue(String json, AppianScriptContextTop context) throws JsonParseException {
    return parse(json);
  }

  public static Value parse(String json) throws JsonParseException {
    if (json == null) {
      throw new JsonParseException("No JSON text", null);
    }
    try (JsonParser parser = FACTORY.createParser(json)) {
      if (parser.nextToken() == null) {
        throw new JsonParseException("Empty JSON text", null);
      }
      Value value = read(parser);
      if (parser.nextToken() != null) {
        throw new JsonParseException("Unexpected content after the JSON value", null);
      }
      return value;
    } catch (IOException e) {
      throw new JsonParseException(e.getMessage(), e);
    }
  }

  private static Value read(JsonParser parser) throws IOException {
    JsonToken token = parser.currentToken();
    switch (token) {
      case START_OBJECT:
        Dictionary dictionary = new Dictionary();
        while (parser.nextToken() == JsonToken.FIELD_NAME) {
          String name = parser.getCurrentName();
          parser.nextToken();
          dictionary.put(name, read(parser));
        }
        return Type.DICTIONARY.valueOf(dictionary);
      case START_ARRAY:
        List<Value> items = new ArrayList<>();
        while (parser.nextToken() != JsonToken.END_ARRAY) {
          items.add(read(parser));
        }
        return toList(items);
      case VALUE_STRING:
        return Type.STRING.valueOf(parser.getText());
      case VALUE_NUMBER_INT:
        return parser.getNumberType() == JsonParser.NumberType.INT
            ? Type.INTEGER.valueOf(parser.getIntValue()) : Type.DOUBLE.valueOf(parser.getDoubleValue());
      case VALUE_NUMBER_FLOAT:
        return Type.DOUBLE.valueOf(parser.getDoubleValue());
      case VALUE_TRUE:
        return Type.BOOLEAN.valueOf(1);
      case VALUE_FALSE:
        return Type.BOOLEAN.valueOf(0);
      case VALUE_NULL:
        return Type.NULL.nullValue();
      default:
        throw new com.fasterxml.jackson.core.JsonParseException(parser, "Unexpected token " + token);
    }
  }

  @SuppressWarnings("unchecked")
  private static Value toList(List<Value> items) {
    Type itemType = null;
    for (Value item : items) {
      if (item.isNull()) {
        continue;
      }
      if (itemType != null && itemType != item.getType() || item.getType().isListType()) {
        itemType = null;
        break;
      }
      itemType = item.getType();
    }
    if (itemType == null) {
      return Type.LIST_OF_VARIANT.valueOf(items.toArray(new Value[0]));
    }
    Object array = Array.newInstance(itemType.getStorageClass(), items.size());
    for (int i = 0; i < items.size(); i++) {
      Array.set(array, i, items.get(i).getValue());
    }
    return itemType.listOf().valueOf(array);
  }
}
