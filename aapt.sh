#!/bin/bash
# Unpacks the AARs' classes for javac and compiles src/main/res (with the AARs' res) into R and resources.ap_
set -e
T="$1"
B="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-res"
RES=()
[ -d "$B/src/main/assets" ] && RES+=(-A "$B/src/main/assets")
PKGS="com.gallelio:com.radaee.viewlib"
for aar in "$T"/aars/main/*.aar; do
	n=$(basename "$aar" .aar)
	d="$T/aar-res/$n"
	rm -rf "$d"; mkdir -p "$d"
	unzip -q -o "$aar" -d "$d"
	[ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		# aapt 1 knows neither <id name> in values nor android:lStar (API 31)
		find "$d/res" -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\/>/d' {} +
		RES+=(-S "$d/res")
	fi
	p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
	case "$p" in
		androidx.lifecycle.runtime|androidx.lifecycle.viewmodel.savedstate|"") ;;
		*) PKGS="$PKGS:$p" ;;
	esac
done
for aar in "$T"/aars/test/*.aar; do
	[ -f "$T/aars/main/$(basename "$aar")" ] && continue
	d="$T/aar-res/test-$(basename "$aar" .aar)"
	rm -rf "$d"; mkdir -p "$d"
	unzip -q -o "$aar" -d "$d"
	[ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/test-classes"
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" \
	--extra-packages "$PKGS" -I /usr/share/android-framework-res/framework-res.apk \
	-J "$T/generated-sources/r" -F "$T/resources.ap_"
# core reads ColorStateListItem_android_lStar: it stands for the app-namespace lStar here
for r in $(grep -rl 'ColorStateListItem_lStar' "$T/generated-sources/r"); do
	grep -q ColorStateListItem_android_lStar "$r" || sed -i -E 's#^(\s*)public static final int ColorStateListItem_lStar = ([^;]*);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#' "$r"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=mam.reader.ipusnas
EOT
