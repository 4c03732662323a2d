/*
 * Declares no fields or methods, so an instance carries no data beyond its type.
 */
package com.app.appscaner.model;

public class UpdateHomeAfterScan {
}
