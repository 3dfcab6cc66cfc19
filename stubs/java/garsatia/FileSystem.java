// Stand-in for the garsatia Go library's FileSystem, bound through gomobile: the storage an
// SdkConfig can name.
package garsatia;

public interface FileSystem {
}
