/*
 * Empty package-private class with no fields or methods.
 */
package com.evrebex.liblink.manager.annotation;

class AnnotationState {}
