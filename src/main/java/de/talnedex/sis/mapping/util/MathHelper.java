package de.talnedex.sis.mapping.util;

import de.talnedex.sis.mapping.debug.Logger;

public class MathHelper {
    
    /**
     * One shared Triangle is reused, which is why isInRange is synchronized. Without that,
     * concurrent calls would overwrite each other's points.
     */
    private final static Triangle triangle_ = new Triangle();
    /**
     * Wert für "Fehlerbereich" für Mathode isOnVector
     */
    public static final double VARIANCE = 0.07;

    /**
     * is in range from node
     * @param p1
     * @param p2
     * @param tocheck
     * @param maxDistance
     * @return true, wenn eine der Hoehen ha oder hb hoechstens maxDistance ist
     */
    public static final synchronized  boolean isInRange(PointXY p1, PointXY p2, PointXY tocheck,
            int maxDistance) {        
        
        triangle_.init(p1,p2,tocheck);
        
        double hb = triangle_.hb();
        double ha = triangle_.ha();
        
        if(Logger.getInstance().isDebug()){
	        Logger.getInstance().debug("isInRange,param", "P1:" +
	        	    p1.toString() + " P2:" + p2.toString() + " C:" +
	        	    tocheck.toString() + " Range:" + maxDistance);
	        Logger.getInstance().debug("isInRange, Tri", triangle_.toString());	        
	        Logger.getInstance().debug("isInRange, ha ", "ha:" + ha);
	        Logger.getInstance().debug("isInRange, hb ", "hb:" + hb);
	        Logger.getInstance().debug("isInRange, ha<=maxdist",(ha <= maxDistance)?"- T R U E -":"-false-");	
	        Logger.getInstance().debug("isInRange, hb<=maxdist",(hb <= maxDistance)?"- T R U E -":"-false-");	
        }
        // ha is p1's distance to the line p2–tocheck, and hb is p2's distance to the line
        // p1–tocheck. For example, p1=(0,0), p2=(4,0), tocheck=(0,3) give sides 5,3,4, area 6,
        // ha=2.4 and hb=4, so maxDistance 3 yields true. NaN from coinciding points compares
        // false.
        return (hb <= maxDistance || ha<=maxDistance);
    }

    
    /**
     * Method isOnVector. überprüft, ob ein Punkt auf einem Vektor liegt.
     * @param p1
     * @param p2
     * @param tocheck
     * @param variance
     * @return boolean
     */
    public static boolean isOnVector(PointXY p1, PointXY p2, PointXY tocheck, double variance) {
        
        //halb vertikale Gerade
        if (p1.Y==p2.Y && tocheck.Y==p1.Y){
            // Horizontal case: true if tocheck.X lies between p1.X and p2.X, whichever end is
            // the right-hand one.
            return (Math.max(p1.X,p2.X)>=tocheck.X && Math.min(p1.X,p2.X)<=tocheck.X); 
        }
        
        // Avoids division by zero. A point at p1's height off a horizontal line, including p1
        // itself, counts as not on the vector.
        if (p2.Y == p1.Y || tocheck.Y-p1.Y ==0) {
            return false;
        }
        
            // Compares the dx/dy direction from p1, not whether tocheck lies between p1 and p2.
            // For example, p1=(0,0), p2=(2,4), tocheck=(1,2) gives 0.5-0.5=0, so the result is
            // true.
            double result = (double) (p2.X - p1.X) / (p2.Y - p1.Y) - (double) (tocheck.X - p1.X) / (tocheck.Y - p1.Y);
            return (result < variance && result > (0 - variance));
    }
    /**
     * Method isOnVector. überprüft, ob ein Punkt auf einem Vektor liegt.
     * VARIANCE ist default bei Aufruf dieser Methode=0.07
     * @param p1
     * @param p2
     * @param tocheck
     * @return boolean
     */
    public static boolean isOnVector(PointXY p1, PointXY p2, PointXY tocheck) {
        Logger.getInstance().log(Logger.DEBUG,"isOnVector", "with default VARIANCE:"+VARIANCE);
        return isOnVector(p1, p2, tocheck,VARIANCE);
    }
    
    /**
     * Method isOnVector. überprüft, ob ein Punkt auf einem Vektor liegt.
     * Prüft zusätzlich die um bis zu diviation nach oben und unten verschobenen Vektoren.
     * @param p1
     * @param p2
     * @param tocheck
     * @param diviation
     * @return boolean
     */
    public static boolean isOnVector(PointXY p1, PointXY p2, PointXY tocheck, int diviation) {
        // A diviation of 0 or less uses the plain check. Otherwise the line is also shifted by
        // 1..diviation in Y, checked in the order +1, -1, +2, -2.
        if(diviation<=0)return(isOnVector(p1,p2,tocheck));
        if(isOnVector(p1,p2,tocheck))return true;
                
        for(int count=1; count<=diviation;count++){
            if(isOnVector(new PointXY(p1.X,p1.Y+count),new PointXY(p2.X,p2.Y+count),tocheck))return true;
            if(isOnVector(new PointXY(p1.X,p1.Y-count),new PointXY(p2.X,p2.Y-count),tocheck))return true;
        }
        return false;
    }
    
}
