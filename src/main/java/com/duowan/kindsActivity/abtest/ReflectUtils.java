/*
 * Wraps Java reflection for creating objects, calling methods, and reading or writing fields,
 * including private ones. Each constructor, method or field is made accessible before use. Most
 * helpers build empty or one-element type and argument arrays, or resolve a class by name. They
 * then delegate to createInstance, invokeMethod, invokeStaticMethodWithTypes,
 * getFieldValueFromClass or setFieldValueInClass. Failures inside those core methods are caught
 * and printed with their stack trace, then reported as a null return, or dropped for setters.
 * Callers therefore cannot tell a failure from a real null result.
 */
package com.duowan.kindsActivity.abtest;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class ReflectUtils {

    public ReflectUtils() {
    }

    public static Object createByClassName(final String className) {
        try {
            // A zero-length type array selects the no-argument constructor; a class name that
            // cannot be loaded yields null after its stack trace is printed.
            return createInstance(Class.forName(className), new Class[0], new Object[0]);
        } catch (final ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object createByClass(final Class clazz) {
        return createInstance(clazz, new Class[0], new Object[0]);
    }

    public static Object createByClassNameWithArg(
            final String className, final Class paramClass, final Object param) {
        try {
            // The single constructor parameter is matched by its exact declared type, so passing a
            // subclass as paramClass does not find a constructor declared with the superclass.
            return createInstance(Class.forName(className), new Class[]{paramClass}, new Object[]{param});
        } catch (final ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object createByClassWithArg(
            final Class clazz, final Class paramClass, final Object param) {
        return createInstance(clazz, new Class[]{paramClass}, new Object[]{param});
    }

    public static Object createByClassNameWithTypes(
            final String className, final Class[] paramClassArray, final Object[] paramArray) {
        try {
            return createInstance(Class.forName(className), paramClassArray, paramArray);
        } catch (final ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object createInstance(
            final Class clazz, final Class[] paramClassArray, final Object[] paramArray) {
        try {
            // getDeclaredConstructor sees only constructors declared on clazz itself, and
            // setAccessible lets a private one be used; any failure, including an exception thrown
            // by the constructor, returns null.
            final Constructor cc = clazz.getDeclaredConstructor(paramClassArray);
            cc.setAccessible(true);
            return cc.newInstance(paramArray);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object invokeMethod(final Object object,
                                      final String methodName,
                                      final Class[] paramClassArray,
                                      final Object[] paramArray) {
        // A null receiver returns null before any lookup is tried.
        if (object == null) {
            return null;
        }
        try {
            // Only the runtime class of object is searched, not its superclasses, so a method
            // declared on a parent class is not found and null is returned.
            final Method method = object
                    .getClass()
                    .getDeclaredMethod(methodName, paramClassArray);
            method.setAccessible(true);
            return method.invoke(object, paramArray);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The single argument and its type are wrapped into one-element arrays for invokeMethod.
     */
    public static Object invokeMethodWithArg(final Object object, final String methodName, final Class paramClass, final Object param) {
        return invokeMethod(object, methodName, new Class[]{paramClass}, new Object[]{param});
    }

    public static Object invokeMethodNoArgs(final Object object, final String methodName) {
        return invokeMethod(object, methodName, new Class[0], new Object[0]);
    }

    public static Object invokeStaticMethodByClassName(final String className,
                                                       final String methodName) {
        return invokeStaticMethodByClassNameWithTypes(className, methodName, new Class[0], new Object[0]);
    }

    /**
     * Despite its name, paramArray here is one argument value, which is placed in a one-element
     * array.
     */
    public static Object invokeStaticMethodByClassNameWithArg(
            final String className,
            final String methodName,
            final Class paramClass,
            final Object paramArray) {
        return invokeStaticMethodByClassNameWithTypes(
                className,
                methodName,
                new Class[]{paramClass},
                new Object[]{paramArray});
    }

    public static Object invokeStaticMethodByClassNameWithTypes(
            final String className,
            final String methodName,
            final Class[] paramClassArray,
            final Object[] paramArray) {
        // A class-loading failure is caught by the same handler as the invocation, so both cases
        // return null.
        try {
            return invokeStaticMethodWithTypes(
                    Class.forName(className),
                    methodName,
                    paramClassArray,
                    paramArray);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object invokeStaticMethod(
            final Class clazz,
            final String methodName) {
        return invokeStaticMethodWithTypes(clazz, methodName, new Class[0], new Object[0]);
    }

    public static Object invokeStaticMethodWithArg(
            final Class clazz,
            final String methodName,
            final Class paramClass,
            final Object paramArray) {
        return invokeStaticMethodWithTypes(
                clazz,
                methodName,
                new Class[]{paramClass},
                new Object[]{paramArray});
    }

    public static Object invokeStaticMethodWithTypes(
            final Class clazz,
            final String methodName,
            final Class[] paramClassArray,
            final Object[] paramArray) {
        try {
            final Method method = clazz.getDeclaredMethod(methodName, paramClassArray);
            method.setAccessible(true);
            // The null receiver is what makes this a static call; on an instance method the call
            // fails and null is returned.
            return method.invoke(null, paramArray);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object getFieldValue(final Object object, final String fieldName) {
        // The field is looked up on the object's runtime class, so one declared in a superclass is
        // not found; object must be non-null because getClass runs outside any try block.
        return getFieldValueFromClass(object.getClass(), object, fieldName);
    }

    public static Object getFieldValueByClassName(final String className,
                                                  final Object object,
                                                  final String fieldName) {
        try {
            final Class clazz = Class.forName(className);
            return getFieldValueFromClass(clazz, object, fieldName);
        } catch (final ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object getFieldValueFromClass(final Class clazz, final Object object, final String fieldName) {
        try {
            // clazz must be the class that declares the field, which lets callers reach a
            // superclass field; with a null object a static field is read.
            final Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setFieldValue(final Object object,
                                     final String fieldName,
                                     final Object value) {
        // object must be non-null, since getClass is called before the guarded write.
        final Class clazz = object.getClass();
        setFieldValueInClass(clazz, object, fieldName, value);
    }

    public static void setFieldValueInClass(
            final Class clazz,
            final Object object,
            final String fieldName,
            final Object value) {
        // A missing field or a value of the wrong type is printed and swallowed, so the caller
        // gets no signal that the write did not happen.
        try {
            final Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(object, value);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public static void setFieldValueByClassName(
            final String className,
            final Object object,
            final String fieldName,
            final Object value) {
        try {
            final Class clazz = Class.forName(className);
            setFieldValueInClass(clazz, object, fieldName, value);
        } catch (final ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static Object getStaticFieldByClassName(final String className,
                                                   final String fieldName) {
        // A null object makes the read target a static field of the named class.
        return getFieldValueByClassName(className, null, fieldName);
    }

    public static Object getStaticField(final Class clazz, final String fieldName) {
        return getFieldValueFromClass(clazz, null, fieldName);
    }

    public static void setStaticFieldByClassName(final String className,
                                                 final String fieldName,
                                                 final Object object) {
        setFieldValueByClassName(className, null, fieldName, object);
    }

    public static void setStaticField(final Class clazz,
                                      final String fieldName,
                                      final Object object) {
        // A null receiver makes this write a static field; failures are swallowed like any other
        // field write.
        setFieldValueInClass(clazz, null, fieldName, object);
    }
}
