package gui;

/**
 * Simple vector class
 */
public class Vector2D {
	public double x, y;

	/**
	 ** Creates new Vector2D with x=x_, y=y_
	 **/
	public Vector2D (double x_, double y_) {
		x = x_;	y = y_;
	}
	public Vector2D (Vector2D s) {
		x = s.x; y = s.y;
	}

	/**
	 ** Returns length of vector
	 **/
	public double length (){
		return Math.sqrt(x*x+y*y);
	}
  
public double lengthSquared()
{ return x*x + y*y; }
	
	/**
	 ** Normalizes this vector
	 **/
	public void normalize (){
		// A zero-length vector gives NaN components here.
		double l = length();
		x /= l;
		y /= l;
	}

	/**
	 ** Sets length of this vector to l
	 **/
	public void setLength (double l) {
		// Scales along the current direction; a zero vector gives NaN.
		double cl = length();
		double mul = l/cl;
		x *= mul; y *= mul;
	}

	/**
	 ** Multiply each coordinate by factor
	 **/
	public void mul (double factor) {
		x *= factor; y *= factor;
	}
	
	/**
	 ** Return this + o
	 **/
	public Vector2D add(Vector2D o) {
		return new Vector2D(x+o.x,y+o.y);
	}

	/**
	 ** Add xa, ya to each component of the vector
	 **/
	public void add (double xa, double ya) {
		x += xa; y += ya;
	}
	
	/**
	 ** Dot product of this with o
	 **/
	public double dotProduct(Vector2D o) {
		return x*o.x + y*o.y;
	}
	
	/**
	 ** Turns this into a perpendicular vector: swaps x and y, then negates y
	 **/
	public void perpSlope()
	{
		// (1, 2) becomes (2, -1).
		double temp = x;
		x = y;
		y = temp;
		x *= 1; y *= -1;
	}	
}
