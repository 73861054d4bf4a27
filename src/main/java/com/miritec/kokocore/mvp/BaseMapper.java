package com.miritec.kokocore.mvp;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base layer class to define operations for mapping between two layers
 */
public abstract class BaseMapper<From, To> implements Function<From, To> {

    /**
     * Lets a mapper be passed straight to RxJava operators that take a Function; final so apply
     * and map cannot diverge.
     */
    @Override
    public final To apply(From from) {
        return map(from);
    }

    /**
     * Map a From object to a To object
     *
     * @param from object to be mapped
     * @return the mapped To object
     */
    public abstract To map(From from);

    /**
     * Map a list of From object to a list of To object
     *
     * @param listFrom a list of From object to be mapped
     * @return a list of mapped To object
     */
    public Collection<To> mapAll(Collection<From> listFrom) {
        // Sized to the input and filled in iteration order; an empty input gives an empty list.
        Collection<To> listTo = new ArrayList<>(listFrom.size());
        for (From from : listFrom) {
            listTo.add(map(from));
        }
        return listTo;
    }
}
