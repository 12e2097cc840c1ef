package de.talnedex.sis.mapping.util;

/**
 * Triangle
 */
public class Triangle {

    public static final int ANKATHETE1 = 10;
    public static final int ANKATHETE2 = 20;
    public static final int HYPOTHENUSE = 30;

    /* der 1. Punkt eines Dreiecks */
    protected PointXY pA_ = null;

    /* der 2. Punkt eines Dreiecks */
    protected PointXY pB_ = null;

    /* der 3. Punkt eines Dreiecks */
    protected PointXY pC_ = null;

    protected double a_ = 0.0;

    protected double b_ = 0.0;

    protected double c_ = 0.0;

    /* Flaecheninhalt */
    protected double A_ = 0.0;

    /* Umfang */
    protected double U_ = 0.0;

    /**
     * @param pA
     * @param pB
     * @param pC
     */
    public Triangle(PointXY pA, PointXY pB, PointXY pC) {
        init(pA, pB, pC);
    }
    public Triangle(){

    }

    /**
     * Points are kept by reference, so later changes to a PointXY leave the side lengths stale.
     * Side a lies opposite pA (pB–pC), b opposite pB, and c opposite pC.
     */
    public void init(PointXY pA, PointXY pB, PointXY pC) {
        pA_ = pA; // Achtung: Eigene Clone-Methode ist besser
        pB_ = pB;
        pC_ = pC;

        /* Berechne Laengen der Dreiecksseiten */
        a_ = calcHypothenuse(pB_, pC_);
        b_ = calcHypothenuse(pC_, pA_);
        c_ = calcHypothenuse(pA_, pB_);

        /* Berechne Umfang */
        U_ = a_ + b_ + c_;
    }   

    /**
     * berechne Laengen der Dreiecksseiten
     * 
     * @param pA
     * @param pB
     * @return double
     */
    protected double calcHypothenuse(PointXY pA, PointXY pB) {

        double kath1 = 0.0;  
        double kath2 = 0.0;

        kath1 = (pA.X - pB.X);
        kath2 = (pA.Y - pB.Y);

        return getHypothenuse(kath1, kath2);
    }

    /**
     * Flaecheninhalt nach Heron, 0 bei negativem Radikanden
     * @return double
     */
    public double getA() {
        // S is half the perimeter. Rounding on collinear points can make the product slightly
        // negative, so it is clamped to 0 instead of giving NaN. For example, sides 3,4,5 give S=6
        // and 6*3*2*1=36, so the area is 6.
        double S = U_/2;        
        double helper =  S * (S - a_) * (S - b_) * (S - c_);
        if(helper<0){
            return 0;
        }
        else {
            return Math.sqrt(helper);
        }
    }

    /**
     * Hilfsfunktion zur Berechnung einer Dreiecksseite
     * @param ankat1
     * @param ankat2
     * @return double
     */
    public double getHypothenuse(double ankat1, double ankat2) {
        return calcPytagoras(HYPOTHENUSE, 0.0, ankat1, ankat2);
    }

    public double ha() {
        return hside(a_);
    }

    public double hb() {
        return hside(b_);
    }

    public double hc() {
        return hside(c_);
    }
    /**
     * berechnet die Hoehen entsprechend der Seite
     * @param side
     * @return double
     */
    protected double hside(double side){
        // Height is 2*area/side. A zero-length side means the area is 0 too, so the result is NaN.
        return (2*getA()/side);
    }

    /**
     * Returns -1 for a leg longer than the hypotenuse allows, and 0 for an unknown calcwhat. Only
     * HYPOTHENUSE is used within this class.
     */
    protected double calcPytagoras(int calcwhat, double hypothenuse,
            double ankat1, double ankat2) {

        double k1 = -1.0;  
        double k2 = -1.0;
        double h = -1.0;

        switch (calcwhat) {
        
            case ANKATHETE1:
                k2 = Math.pow(ankat2, 2.0);
                h = Math.pow(hypothenuse, 2.0);

                if( h-k2>=0){
                    k1 = Math.sqrt(h - k2);
                }                               
                return k1;

                
            case ANKATHETE2:
                k1 = Math.pow(ankat1, 2.0);
                h = Math.pow(hypothenuse, 2.0);
                if( h-k1>=0){
                    k2 = Math.sqrt(h - k1);
                }               
                return k2;
            case HYPOTHENUSE:
                k1 = Math.pow(ankat1, 2.0);
                k2 = Math.pow(ankat2, 2.0);
                h = Math.sqrt(k1 + k2);
                return h;
            default:
                return 0;
        }
    }

    /**
     * Throws NullPointerException before init, because the points are still null.
     */
    public String toString() {
        return "a:" + a_ + " b:" + b_
            + " c:" + c_ + " Pa:" + pA_.toString()
            + " Pb:" + pB_.toString() + " Pc:" + pC_.toString();
        }    
}
