/*
 * Groups the eight engine Type instances by role: string, number, integer, boolean, date,
 * datetime, local date and local date-time. The builder-style calls all act on one mutable object:
 * builder creates it, each setter assigns a field and returns it, and build hands the same object
 * back. A role that was never set reads back as null.
 */
package pl.dormezo.hyperon.runtime.type;

import org.smartparam.engine.core.type.Type;

public class TypesDto {

    private Type stringType;
    private Type numberType;
    private Type integerType;
    private Type booleanType;
    private Type dateType;
    private Type datetimeType;
    private Type localDateType;
    private Type localDateTimeType;

    public static TypesDto builder() {
        // No defaults are filled in here; every role starts out null.
        return new TypesDto();
    }

    public TypesDto build() {
        // No copy is made, so a setter called later on the same reference changes what every
        // earlier holder of the result sees.
        return this;
    }

    public TypesDto stringType(Type t) {
        stringType = t;
        return this;
    }

    public TypesDto numberType(Type t) {
        numberType = t;
        return this;
    }

    public TypesDto integerType(Type t) {
        integerType = t;
        return this;
    }

    public TypesDto booleanType(Type t) {
        booleanType = t;
        return this;
    }

    public TypesDto dateType(Type t) {
        dateType = t;
        return this;
    }

    public TypesDto datetimeType(Type t) {
        datetimeType = t;
        return this;
    }

    public TypesDto localDateType(Type t) {
        localDateType = t;
        return this;
    }

    public TypesDto localDateTimeType(Type t) {
        localDateTimeType = t;
        return this;
    }

    public Type getStringType() {
        return stringType;
    }

    public Type getNumberType() {
        return numberType;
    }

    public Type getIntegerType() {
        return integerType;
    }

    public Type getBooleanType() {
        return booleanType;
    }

    public Type getDateType() {
        return dateType;
    }

    public Type getDatetimeType() {
        return datetimeType;
    }

    public Type getLocalDateType() {
        return localDateType;
    }

    public Type getLocalDateTimeType() {
        return localDateTimeType;
    }
}
