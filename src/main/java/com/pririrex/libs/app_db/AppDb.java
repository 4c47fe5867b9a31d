package com.pririrex.libs.app_db;

/**
 * The lib's metadata.
 * 
 */
public interface AppDb {

    /** The lib's code name. */
    String LIB_CODE_NAME = "app-db";

    /** The lib's UUID. */
    String UUID = "5b81ef21-4cdd-433a-a649-3637e938013f";

}
