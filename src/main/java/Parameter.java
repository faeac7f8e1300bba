/**
 * Empty placeholder type, created once per parameter element by Synthesiser.
 */
public class Parameter {

}
