/*
 * An AppCompatActivity subclass with a public no-argument constructor and no behaviour of its own.
 */
package com.pririrex.libs.commons.activities;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity
{

    //==============================================================================================
    // CONSTRUCTORS
    //==============================================================================================

    public BaseActivity()
    {
    }

}
