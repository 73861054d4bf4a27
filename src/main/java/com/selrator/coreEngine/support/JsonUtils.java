package com.selrator.coreEngine.support;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson helpers plus annotations and a configurable exclusion strategy.
 */
public class JsonUtils {

    /**
     * Deserializes the given json string into an object of the given class
     *
     * @param json the string from which the object is to be deserialized
     * @param clazz the target class to deserialize to
     * @return the deserialized object
     */
    public synchronized static <T> T fromJson(Class<T> clazz, String  json){
        // A new Gson with default settings is built on each call, so no exclusion strategy applies
        // here. Malformed JSON throws JsonSyntaxException, and a null string yields null.
        return new Gson().fromJson( json,clazz);
    }

    /**
     * Converts the object to Json
     *
     * @param src the object for which Json representation is to be created
     */
    public synchronized static String toJson(Object src){
        // A null src serializes to the text "null".
        return new Gson().toJson(src);
    }

    /**
     * RUNTIME retention is needed so getAnnotation can see the annotation by reflection. Neither
     * annotation has any effect unless a strategy checks for it.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface SkipField {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface KeepField {
    }

    /**
     * This exclusion strategy skips a specific type and fields carrying a specific annotation.
     */
    public static class ConfigurableExclusionStrategy implements ExclusionStrategy {
        /**
         * Either list stays null when its constructor argument is null, which means nothing of
         * that kind is skipped.
         */
        private List<Class<?>> excludedClasses;
        private List<Class<? extends Annotation>> excludedAnnotations;

        /**
         * @param excludedThisClass The specific class Object that will be left out from the serialization
         * @param excludeAnnotation fields carrying this annotation are skipped
         */
        public ConfigurableExclusionStrategy(Class<?> excludedThisClass, Class<? extends Annotation> excludeAnnotation) {
            if (excludedThisClass != null) {
                excludedClasses = new ArrayList<>();
                excludedClasses.add(excludedThisClass);
            }
            if (excludeAnnotation != null) {
                excludedAnnotations = new ArrayList<>();
                excludedAnnotations.add(excludeAnnotation);
            }
        }

        @Override
        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            if (excludedAnnotations != null) {
                for (Class<? extends Annotation> curClass : excludedAnnotations) {
                    // A field is skipped if it carries any one of the listed annotations.
                    Annotation a = fieldAttributes.getAnnotation(curClass);
                    if (a != null)
                        return true;
                }
            }
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> curClass) {
            // The match is on the exact class only; subclasses are not skipped.
            return excludedClasses != null && excludedClasses.contains(curClass);
        }
    }
}
