/*
 * Fixed-point integer helpers: big-endian byte reads, rectangle tests on x, y, width and height,
 * an integer square root, and degree-based trigonometry scaled by 10000.
 */
package com.tordetix.mango.animate;

public class MathUtil {

	public static short getShort(byte[] buf, int offset)
	{
		return (short)(((buf[(offset)]&0xff)<<8)|((buf[(offset) + 1]&0xff)));
	}
	
	public static int getInt(byte[] buf, int offset) 
	{
		return ((buf[(offset++)]&0xff)<<24)|((buf[(offset++)]&0xff)<<16)|
			   ((buf[(offset++)]&0xff)<<8 |((buf[offset]&0xff)));
	}

	public static boolean rectContain(int ox, int oy,int ow,int oh,int x,int y,int w,int h)
	{
		return ox <= x && ox + ow >= x + w && oy <= y && oy+oh >= y + h;
	}

	public static boolean rectIntersect(int ox,int oy,int ow,int oh,int x,int y,int w,int h)
	{
		// Strict comparisons: rectangles that only share an edge do not intersect.
		return ow + ox > x && ox < x+ w && (y+h) > oy && y < oy+oh;
	}

	public static boolean rectIntersect(int[] rect1, int[] rect2)
	{
		return rectIntersect(rect1[0],rect1[1], rect1[2], rect1[3], rect2[0],rect2[1], rect2[2], rect2[3]);
	}

	public static boolean rectIn(int ox,int oy,int ow,int oh,int x,int y)
	{
		// Inclusive on all sides, so a point on the right or bottom edge, x == ox + ow, is inside.
		return ox <= x && ox+ow >= x && oy <= y && oy+oh >= y;
	}

	public static boolean rectIn(int lx, int ly, int[] rect)
	{
		return rectIn(rect[0], rect[1], rect[2], rect[3], lx, ly);
	}
	
	public static void mergeBox(int[] a, int[] b)
	{
		// A zero width marks an empty box. An empty b leaves a unchanged, and an empty a takes b's
		// values.
		if (b[2] == 0) return;
		if (a[2] == 0)
		{
			a[0] = b[0]; a[1] = b[1]; a[2] = b[2]; a[3] = b[3];
			return;
		}
		
		// a[0] and a[1] may be overwritten first, so the old left and top are kept for the right
		// and bottom edges. For example, {0,0,10,10} merged with {5,5,10,10} gives {0,0,15,15}.
		int left = a[0];
		int top = a[1];
		
		if (a[0] > b[0]) a[0] = b[0]; 
		if (a[1] > b[1]) a[1] = b[1];
		
		int right = left + a[2] > b[0] + b[2] ? left + a[2] : b[0] + b[2];
		a[2] = right - a[0];
		int bottom = top + a[3] > b[1] + b[3] ? top + a[3] : b[1]+b[3];
		a[3] = bottom - a[1];
	}
	
	public static int round(int n, int m)
	{
		int div = n / m;
		// Rounds half up for positive values: round(7, 2) gives 3 plus 1 = 4, because the
		// remainder 1 reaches 2/2.
		return (n % m) >= (m / 2) ? (div + 1) : div;
	}
	
	public static int distance(int x0, int y0, int x1, int y1)
	{
		int dx = (x1 - x0);
		int dy = (y1 - y0);
		
		int distsqr =  dx * dx + dy * dy;
		// The int sum of squares is truncated by sqrt: (0,0) to (3,4) gives 25 and then 5, while
		// (0,0) to (1,1) gives 2 and then 1.
		return (int) sqrt(distsqr);
	}
	
	public static long sqrt(long I)
	{
		long Res=0;
		long No = 0x4000000000000000l;
		 while( No > 0){
			 if( I >= Res + No){
				 I = I - (Res + No);
				 Res = ( Res >> 1 ) + No;
			 }
			 else
				 Res = ( Res >> 1 );
			 No = No >> 2;
		 }
		 return Res;
	}
	
	/** Calc Sin of argument (degrees, result scaled by 10000) **/
	public static int sin(int a)
	{
		// Shifts a negative angle up by whole turns: -30 becomes 330, which reads -SIN_TABLE[30] =
		// -5000.
		if (a < 0) a = (-(a/360) + 1) * 360 + a;	// modulo 360
		a %= 360;
		
		if (a >= 0 && a <= 90)
			return SIN_TABLE[a];
		else if (a > 90 && a <= 180)
			return SIN_TABLE[180 - a];
		else if (a > 180 && a <= 270)
			return -SIN_TABLE[a - 180];
		else if (a > 270 && a < 360)
			return -SIN_TABLE[360 - a];
		else
			return 0;
	}
	
	public static int atan(int v)
	{
		int sign = v > 0 ? 1 : -1;
		v *= sign;
		
		int deg = 0;
		if (v > 1143)
			deg = 89;
		else if (v > 373)
			deg = 80;
		else if (v > 214)
			deg = 70;
		else if (v > 142)
			deg = 60;
		else if (v > 99)
			deg = 50;
		else if (v > 70)
			deg = 40;
		else if (v > 46)
			deg = 30;
		else if (v > 26)
			deg = 20;
		else if (v > 8)
			deg = 10;
		
		return sign * deg;
	}

	/** Calc Cos of argument (degrees, result scaled by 10000) **/
	public static int cos(int a)
	{
		return sin(90 - a);
	}
	
	/** GCD **/
	public static int gcd(int m, int n)
	{
		int r;
		
		if (m == 0) return n;
		if (n == 0) return m;
		
		if (m >= n)
		{
			r = m;
			m = n;
			n = r;
		}
		
		while (m != 0)
		{
			r = n % m;
			n = m;
			m = r;
		}
		
		return n;
	}
	
	public static final int PI = 31416;
	
	public static final int[] SIN_TABLE =
	{
		0, 175, 349,	523, 698, 872,	1045,1219,1392,
		1564,1736,1908,	2079,2250,2419,	2588,2756,2924,
		3090,3256,3420, 3584,3746,3907,	4067,4226,4384,
		4540,4695,4848, 5000,5150,5299,	5446,5592,5736,
		5878,6018,6157, 6293,6428,6561,	6691,6820,6947,
		7071,7193,7314, 7431,7547,7660,	7771,7880,7986,
		8090,8192,8290,	8387,8480,8572, 8660,8746,8829,
		8910,8988,9063, 9135,9205,9272, 9336,9397,9455,
		9511,9563,9613, 9659,9703,9744, 9781,9816,9848,
		9877,9903,9925, 9945,9962,9976, 9986,9994,9998,
		10000
	};
}
