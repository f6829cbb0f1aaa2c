#!/bin/bash
# Run by maven-antrun: the AARs' classes go to target/classes; aapt makes R.
set -e
mkdir -p target/r target/aar
for artifact in "$@"; do
	[[ $artifact == *.aar ]] || continue
	dir=target/aar/$(basename "$artifact" .aar)
	unzip -qo "$artifact" -d "$dir"
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
	[ -s "$dir/R.txt" ] && packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -M src/main/AndroidManifest.xml \
	-S src/main/res "${res[@]}" -J target/r -F target/app.apk --extra-packages "${packages#:}"
javac -d target/classes $(find target/r -name R.java)
