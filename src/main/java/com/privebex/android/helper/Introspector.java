/*
 * Builds reflective field lists for a class and its superclasses below Object, either the
 * non-static, non-transient fields made accessible or the fields carrying one annotation, and
 * looks up a single field's annotation. Each of the three static maps is filled on the first
 * request for a key and reused afterwards, so reflection runs once per key.
 */
package com.privebex.android.helper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Introspector {

    /**
     * Keyed by the class passed in. The cached list is the same object handed to callers, so a
     * caller that changes it changes what every later call returns.
     */
    private static final Map<Class<?>, List<Field>> SERIALIZABLE_FIELDS = new ConcurrentHashMap<Class<?>, List<Field>>();
    /**
     * Class, then annotation type, then the fields from the whole hierarchy that carry that
     * annotation directly.
     */
    private static final Map<Class<?>, Map<Class<? extends Annotation>, List<Field>>> ANNOTATED_FIELDS =
            new ConcurrentHashMap<Class<?>, Map<Class<? extends Annotation>, List<Field>>>();

    /**
     * Declaring class, then field name, which is unique within one class, then annotation type.
     */
    private static final Map<Class<?>, Map<String, Map<Class<? extends Annotation>, Annotation>>> FIELD_ANNOTATIONS =
            new ConcurrentHashMap<Class<?>, Map<String, Map<Class<? extends Annotation>, Annotation>>>();

    public static List<Field> getSerializableFields(Class<?> forClass) {
        Class<?> clazz = forClass;

        List<Field> fields = SERIALIZABLE_FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<Field>();
            // Subclass first: for B extends A, B's fields come before A's, each group in
            // getDeclaredFields order. Object is skipped unless it is the argument itself.
            do {
                for (Field declared : clazz.getDeclaredFields()) {
                    int modifiers = declared.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                        continue;
                    }
                    // Done once here, so callers can read private fields without calling
                    // setAccessible themselves.
                    declared.setAccessible(true);
                    fields.add(declared);
                }
                clazz = clazz.getSuperclass();
            } while (clazz != null && clazz != Object.class);
            SERIALIZABLE_FIELDS.put(forClass, fields);
        }

        return fields;
    }

    public static List<Field> getAnnotatedFields(Class<?> forClass, Class<? extends Annotation> annotation) {
        Class<?> clazz = forClass;

        Map<Class<? extends Annotation>, List<Field>> classFields = ANNOTATED_FIELDS.get(clazz);
        if (classFields == null) {
            classFields = new ConcurrentHashMap<Class<? extends Annotation>, List<Field>>();
            ANNOTATED_FIELDS.put(clazz, classFields);
        }

        List<Field> annotatedFields = classFields.get(annotation);
        if (annotatedFields == null) {
            annotatedFields = new ArrayList<Field>();
            // Unlike the serializable walk, static and transient fields are kept and accessibility
            // is left unchanged.
            do {
                for (Field declared : clazz.getDeclaredFields()) {
                    Annotation a = declared.getAnnotation(annotation);
                    if (a != null) {
                        annotatedFields.add(declared);
                    }
                }
                clazz = clazz.getSuperclass();
            } while (clazz != null && clazz != Object.class);
            classFields.put(annotation, annotatedFields);
        }

        return annotatedFields;
    }

    public static Field getFirstAnnotatedField(Class<?> forClass, Class<? extends Annotation> annotation) {
        List<Field> annotatedFields = getAnnotatedFields(forClass, annotation);
        // The first match in the subclass-then-superclass order, or null when no field carries the
        // annotation.
        Field field = annotatedFields.isEmpty() ? null : annotatedFields.get(0);
        return field;
    }

    public static <T extends Annotation> T getAnnotation(Field field, Class<T> annotation) {
        Class<?> parentClass = field.getDeclaringClass();

        Map<String, Map<Class<? extends Annotation>, Annotation>> classFields =
                FIELD_ANNOTATIONS.get(parentClass);
        if (classFields == null) {
            classFields = new ConcurrentHashMap<String, Map<Class<? extends Annotation>, Annotation>>();
            FIELD_ANNOTATIONS.put(parentClass, classFields);
        }

        String fieldName = field.getName();
        Map<Class<? extends Annotation>, Annotation> fieldAnnotations = classFields.get(fieldName);
        if (fieldAnnotations == null) {
            fieldAnnotations = new HashMap<Class<? extends Annotation>, Annotation>();
            // All of the field's annotations are captured at once, so a later request for another
            // annotation type on this field is served from the map.
            for (Annotation a : field.getAnnotations()) {
                fieldAnnotations.put(a.annotationType(), a);
            }
            classFields.put(fieldName, fieldAnnotations);
        }

        // Class.cast of null returns null, so a missing annotation yields null instead of an
        // exception.
        return annotation.cast(fieldAnnotations.get(annotation));
    }

}
