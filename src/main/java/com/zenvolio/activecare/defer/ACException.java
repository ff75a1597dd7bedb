/*
 * An empty class; despite its name it extends no exception type.
 */
package com.zenvolio.activecare.defer;

public class ACException {
}
