package com.atlassian.instrumentation.utils.dbc;

public final class Assertions
{
    private Assertions()
    {
    }

    /**
     * @return value, when it is not null
     * @throws IllegalArgumentException naming the argument, when value is null
     */
    public static <T> T notNull(String name, T value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException(name + " must not be null");
        }
        return value;
    }
}
