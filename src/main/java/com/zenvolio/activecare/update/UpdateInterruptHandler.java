/*
 * Declares an empty class with no fields or methods.
 */
package com.zenvolio.activecare.update;

public class UpdateInterruptHandler {
}
