// The human side's controller.
public class Controller {
    Player selectedPlayer;
    Team squad;
}
