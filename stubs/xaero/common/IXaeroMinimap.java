// Stand-in for Xaero's Minimap's mod instance type.
package xaero.common;

public interface IXaeroMinimap {
}
