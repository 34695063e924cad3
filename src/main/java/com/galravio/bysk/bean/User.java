/*
 * Carries no fields; MainActivity only stores the instance.
 */
package com.galravio.bysk.bean;

public class User {
}
