/**
 * Empty placeholder type, created once per label element by Synthesiser.
 */
public class Label {

}
