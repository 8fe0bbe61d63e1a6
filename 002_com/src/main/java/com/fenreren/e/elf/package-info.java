@LANVETO.compiler.annotation.PackageMarker
package com.fenreren.e.elf;
