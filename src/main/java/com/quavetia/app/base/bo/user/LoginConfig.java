/*
 * Empty type with no fields or methods in this code.
 */
package com.quavetia.app.base.bo.user;

public class LoginConfig {
}
