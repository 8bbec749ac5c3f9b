/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixtavik.htl.icons;

public class Icons {

}
