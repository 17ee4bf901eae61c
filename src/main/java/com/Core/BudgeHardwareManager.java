package com.Core;

import java.util.Locale;

public class BudgeHardwareManager
{
//Request the device locale
public static String GetHardwareLocale()
{
        // Returns the Locale's toString form, such as "en_US", not a language tag like "en-US".
        return Locale.getDefault().toString();
        }
        }
