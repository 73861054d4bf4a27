/*
 * Hook that fills a PlusBuilder's router, presenter and interactor fields.
 */
package com.miritec.koko.plus;

public interface PlusBuilderInjector {

    void inject(PlusBuilder builder);
}
