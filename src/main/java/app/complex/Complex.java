/*
 * Mutable complex number whose public real and imag parts start as the given real value and zero.
 * Equality needs the exact class and both parts equal under ==, hashCode mixes both parts, and
 * toString leaves out whichever part is zero.
 */
package app.complex;

import java.util.Objects;

/**
 * Complex number representor.
 */
public final class Complex
{
    public double real;

    public double imag;

    public Complex(double real)
    {
        super();
        this.real = real;
        this.imag = 0d;
    }

    @Override
    public final boolean equals(final Object o)
    {
        if (null == o)
        {
            return false;
        }

        if (Complex.class != o.getClass())
        {
            return false;
        }

        final Complex c = (Complex) o;
        return this.real == c.real && this.imag == c.imag;
    }

    @Override
    public final int hashCode()
    {
        return Objects.hash(real, imag);
    }

    @Override
    public final String toString()
    {
        if (0d == imag)
        {
            return real + "";
        }
        if (0d == real)
        {
            return imag + "i";
        }
        // A negative imaginary part prints as a subtraction; for example real 3 and imag -2 give
        // "3.0 - 2.0i".
        if (imag < 0d)
        {
            return real + " - " + (-imag) + "i";
        }
        
        return real + " + " + imag + "i";
    }
}
