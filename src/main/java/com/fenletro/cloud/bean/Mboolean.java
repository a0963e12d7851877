/*
 * Yes/no flag, stored in preferences under its name.
 */
package com.fenletro.cloud.bean;

public enum Mboolean {
    yes, no
}
