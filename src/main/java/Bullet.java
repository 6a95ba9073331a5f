/**
 * A shot that moves by its own step on each move and hides itself once x or y falls outside 0 to
 * DoodleCanvas.width or height.
 */
public class Bullet
{
	int x;
	int y;
	int color;
	boolean shown;
	
	private int dx;
	private int dy;
	
	public void show(int x,int y,int dx,int dy)
	{
		this.x=x;
		this.y=y;
		this.dx=dx;
		this.dy=dy;
		shown=true;
	}
	
	public void hide()
	{
		shown=false;
	}
	
	public void move()
	{
		x+=dx;
		y+=dy;
		if(x<0 || x>DoodleCanvas.width || y<0 || y>DoodleCanvas.height) hide();
	}
}
