/**
 * Position of the ball on three axes.
 */
public class Ball {
    float posX;
    float posY;
    float posZ;
}
