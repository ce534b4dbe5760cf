/*
 * Empty interface; it declares no constants or methods.
 */
package com.cs.dynamictheme.constants;

public interface PackageName {
}
