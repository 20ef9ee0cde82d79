/*
 * Holds one reference-type entry: a type code, a name, one integer and three untyped values, each
 * read and written through a plain getter and setter with no checks. All fields start null.
 */
package com.draveria.rdhmemberapp.Models;

public class GetReferenceTypeResponse {

    private String refType;
    private String name;
    /**
     * Boxed, so it stays null until set; unboxing it to int while null throws
     * NullPointerException.
     */
    private Integer intValue1;
    /**
     * This and the next two fields are typed Object, so their getters return whatever was stored
     * and callers must check or cast the type.
     */
    private Object intValue2;
    private Object strValue1;
    private Object strValue2;

    public String getRefType() {
        return refType;
    }

    public void setRefType(String refType) {
        this.refType = refType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIntValue1() {
        return intValue1;
    }

    public void setIntValue1(Integer intValue1) {
        this.intValue1 = intValue1;
    }

    public Object getIntValue2() {
        return intValue2;
    }

    public void setIntValue2(Object intValue2) {
        this.intValue2 = intValue2;
    }

    public Object getStrValue1() {
        return strValue1;
    }

    public void setStrValue1(Object strValue1) {
        this.strValue1 = strValue1;
    }

    public Object getStrValue2() {
        return strValue2;
    }

    public void setStrValue2(Object strValue2) {
        this.strValue2 = strValue2;
    }

}
