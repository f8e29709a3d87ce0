/*
 * An empty subclass of UUPayBean that declares no fields or methods.
 */
package com.ixnevan.youyoucar.Data;

public class OilCard extends UUPayBean {
}
