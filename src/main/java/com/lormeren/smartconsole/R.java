package com.lormeren.smartconsole;

public final class R
{
    private R()
    {
        // Avoid instantiation.
    }
}
