package com.litesuits.orm.db.enums;

/** Stand-in for LiteOrm's AssignType: the app sets the key, or SQLite assigns it on insert. */
public enum AssignType {
    BY_MYSELF, AUTO_INCREMENT
}
