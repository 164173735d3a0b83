// Stand-in for the host platform's expression Type: a named data type with a QName, a storage class and a list type.
package com.torneno.core.expr.portable;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.cdt.AnalystCustomFieldDtoConstants;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordSourceFieldConstants;
import com.torneno.core.expr.portable.cdt.MiningProcessDependencyDtoConstants;
import com.torneno.fromjson.json.FromJson19r3Function;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public final class Type<T> {
  public static final String NAMESPACE = "urn:torneno:types";
  private static final Map<QName, Type<?>> BY_QNAME = new HashMap<>();

  public static final Type<Object> NULL = new Type<>("Null", Object.class, null);
  public static final Type<String> STRING = new Type<>("Text", String.class, null);
  public static final Type<Integer> INTEGER = new Type<>("Integer", Integer.class, null);
  public static final Type<Double> DOUBLE = new Type<>("Decimal", Double.class, null);
  public static final Type<java.sql.Date> DATE = new Type<>("Date", java.sql.Date.class, null);
  public static final Type<java.sql.Timestamp> TIMESTAMP = new Type<>("DateTime", java.sql.Timestamp.class, null);
  public static final Type<java.sql.Time> TIME = new Type<>("Time", java.sql.Time.class, null);
  public static final Type<Integer> BOOLEAN = new Type<>("Boolean", Integer.class, null);
  public static final Type<String> USERNAME = new Type<>("User", String.class, null);
  public static final Type<String> GROUP = new Type<>("Group", String.class, null);
  public static final Type<ImmutableDictionary> MAP = new Type<>("Map", ImmutableDictionary.class, null);
  public static final Type<Dictionary> DICTIONARY = new Type<>("Dictionary", Dictionary.class, null);
  public static final Type<Value[]> LIST_OF_VARIANT = new Type<>("ListOfVariant", Value[].class, null);
  @SuppressWarnings("unchecked")
  public static final Type<Dictionary[]> LIST_OF_DICTIONARY = (Type<Dictionary[]>) DICTIONARY.listOf();
  @SuppressWarnings("unchecked")
  public static final Type<String[]> LIST_OF_STRING = (Type<String[]>) STRING.listOf();

  static {
    new Type<>(AnalystCustomFieldDtoConstants.QNAME, Record.class);
    new Type<>(DesignerDtoRecordSourceFieldConstants.QNAME, Record.class);
    new Type<>(MiningProcessDependencyDtoConstants.QNAME, Record.class);
  }

  private final QName qName;
  private final Class<?> storageClass;
  private final Type<?> elementType;
  private Type<?> listType;

  private Type(String name, Class<?> storageClass, Type<?> elementType) {
    this(new QName(NAMESPACE, name), storageClass, elementType);
  }

  private Type(QName qName, Class<?> storageClass) {
    this(qName, storageClass, null);
  }

  private Type(QName qName, Class<?> storageClass, Type<?> elementType) {
    this.qName = qName;
    this.storageClass = storageClass;
    this.elementType = elementType;
    BY_QNAME.put(qName, this);
  }

  /** The registered type of the QName, or null if unknown. */
  public static Type getType(QName qName) {
    return qName == null ? null : BY_QNAME.get(qName);
  }

  public QName getQName() {
    return qName;
  }

  public Class<?> getStorageClass() {
    return storageClass;
  }

  public boolean isListType() {
    return elementType != null || this == LIST_OF_VARIANT;
  }

  public synchronized Type listOf() {
    if (listType == null) {
      Class<?> arrayClass = java.lang.reflect.Array.newInstance(storageClass, 0).getClass();
      listType = new Type<>(new QName(qName.getNamespaceURI(), "ListOf" + qName.getLocalPart()), arrayClass, this);
    }
    return listType;
  }

  public Value<T> valueOf(T value) {
    return new Value<>(this, value);
  }

  public Value<T> nullValue() {
    return new Value<>(this, null);
  }

  /** Storage of the value as this type; dictionaries convert between MAP and DICTIONARY, anything to text. */
  @SuppressWarnings("unchecked")
  public T castStorage(Value value, AppianScriptContext context) {
    if (value == null || value.isNull()) {
      return null;
    }
    Object storage = value.getValue();
    if (this == MAP && storage instanceof Dictionary) {
      return (T) ImmutableDictionary.of(((Dictionary) storage).asMap());
    }
    if (this == DICTIONARY && storage instanceof ImmutableDictionary) {
      return (T) new Dictionary(((ImmutableDictionary) storage).asMap());
    }
    if (this == STRING) {
      return (T) value.toString();
    }
    if (storageClass.isInstance(storage)) {
      return (T) storage;
    }
    throw new IllegalArgumentException("Cannot cast a value of type " + value.getType() + " to " + this);
  }

  /** Parses JSON text into this type's storage; malformed text throws IllegalArgumentException. */
  public T fromJson(String json) {
    try {
      return castStorage(FromJson19r3Function.parse(json), null);
    } catch (com.torneno.streamingjson.JsonParseException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  @Override
  public String toString() {
    return qName.getLocalPart();
  }
}
