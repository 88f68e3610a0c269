/*
 * An immutable complex number whose only operation, multiplication, returns a new value; the parts
 * are read back through the two getters.
 */
package zaldedor;

public class Complex {

    private final double real;
    private final double imag;

    public Complex(double real, double imag) {
        this.real = real;
        this.imag = imag;
    }

    /**
     * @return the complex product this * c
     */
    public Complex multi(Complex c) {
        // For example, (1+2i)(3+4i) gives real 3-8 = -5 and imaginary 4+6 = 10.
        return new Complex(real * c.real - imag * c.imag, real * c.imag + imag * c.real);
    }

    public double getReal() {
        return real;
    }

    public double getImag() {
        return imag;
    }
}
