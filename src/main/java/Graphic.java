/**
 * Empty placeholder type, created once per graphic element by Synthesiser.
 */
public class Graphic {

}
